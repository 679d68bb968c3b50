// Stand-in for the app's backend: what every detail page (commodity, movie, actor, special, place) shares:
// its comments (rows of the topics table on that object) and their replies, views and collections.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class ObjectApi {

    public static void register(BackendServer s) {
        Store db = s.store;

        // the comments on object ObjectID of type TypeID, newest first, each with its replies
        s.on("/api/GetObjectCommentInfoList2", r -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> rows = db.whereAll("topics", "ObjectType", r.param("TypeID"), "ObjectID", r.param("ObjectID"));
            for (JsonObject t : page(sort(rows, "CreateTime", true), r, 8)) {
                JsonObject c = t.deepCopy();
                JsonElement images = c.remove("ImageList");
                JsonObject user = db.find("users", "AccountID", c.get("AccountID").getAsString());
                set(c, "AccountName", user.get("Nickname"), "IconPath", user.get("IconPath"), "UserTime", c.get("CreateTime"),
                        "IsEssence", false, "IsUp", false, "ReplyInfoID", 0);
                List<JsonObject> replies = new ArrayList<>();
                for (JsonObject re : db.where("replies", "CommentInfoID", c.get("CommentInfoID").getAsString())) {
                    JsonObject from = db.find("users", "AccountID", re.get("AccountID").getAsString());
                    JsonObject to = db.find("users", "AccountID", re.get("ReplyAccountID").getAsString());
                    replies.add(obj("AccountID", re.get("AccountID"), "AccountName", from.get("Nickname"), "IconPath",
                            from.get("IconPath"), "ReplyInfoID", re.get("ReplyInfoID"),
                            "ReplyAccountName", to == null ? null : to.get("Nickname"), "Content", re.get("Content")));
                }
                out.add(obj("GetObjectCommentInfoList", c, "ImageList", images, "GetObjectReplyList", replies));
            }
            return out;
        });

        // the older pages: the same comments, each as CommentDetail2 with its replies in ObjectReplyList
        s.on("/api/GetObjectComments", r -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> rows = db.whereAll("topics", "ObjectType", r.param("TypeID"), "ObjectID", r.param("ObjectID"));
            for (JsonObject t : page(sort(rows, "CreateTime", true), r, 25)) {
                JsonObject user = db.find("users", "AccountID", t.get("AccountID").getAsString());
                List<JsonObject> replies = new ArrayList<>();
                for (JsonObject re : db.where("replies", "CommentInfoID", t.get("CommentInfoID").getAsString())) {
                    JsonObject from = db.find("users", "AccountID", re.get("AccountID").getAsString());
                    JsonObject to = db.find("users", "AccountID", re.get("ReplyAccountID").getAsString());
                    replies.add(obj("ObjectCommentInfoID", re.get("CommentInfoID"), "AccountID", re.get("AccountID"),
                            "AccountName", from.get("Nickname"), "Content", re.get("Content"), "CreateTime", re.get("CreateTime"),
                            "ReplyAccountName", to == null ? null : to.get("Nickname")));
                }
                out.add(obj("CommentDetail2", obj("ObjectCommentInfoID", t.get("CommentInfoID"), "ObjectID", t.get("ObjectID"),
                        "ObjectType", t.get("ObjectType"), "AccountID", t.get("AccountID"), "AccountName", user.get("Nickname"),
                        "IconPath", user.get("IconPath"), "Content", t.get("Content"), "CreateTime", t.get("CreateTime")),
                        "ObjectReplyList", replies));
            }
            return out;
        });

        // a comment on the object, or with ParentCommentInfoID a reply under that comment
        s.on("/api/ObjectCommentInfoNew", r -> {
            String parent = r.param("ParentCommentInfoID");
            if (parent == null) {
                db.insert("topics", "CommentInfoID", obj("AccountID", r.intParam("AccountID", 0), "ComCirID", 0,
                        "ObjectType", r.intParam("ObjectType", 0), "ObjectID", r.intParam("ObjectID", 0), "Content", r.param("Content"),
                        "IsTop", "0", "ClickCount", 0, "ReplyCount", 0, "CreateTime", CircleApi.now(), "ImageList", new JsonArray()));
                return obj("Flag", 1);
            }
            JsonObject topic = db.find("topics", "CommentInfoID", parent);
            if (topic == null) return obj("Flag", 0);
            db.insert("replies", "ReplyInfoID", obj("CommentInfoID", Integer.parseInt(parent), "ParentReplyInfoID", 0,
                    "ReplyAccountID", r.intParam("ReplyAccountID", 0), "AccountID", r.intParam("AccountID", 0),
                    "Content", r.param("Content"), "CreateTime", CircleApi.now()));
            set(topic, "ReplyCount", topic.get("ReplyCount").getAsInt() + 1);
            return obj("Flag", 1);
        });

        s.on("/api/ReplyComment", r -> {
            JsonObject topic = db.find("topics", "CommentInfoID", r.param("CommentInfoID"));
            if (topic == null) return obj("Flag", 0);
            db.insert("replies", "ReplyInfoID", obj("CommentInfoID", r.intParam("CommentInfoID", 0),
                    "ParentReplyInfoID", r.intParam("ParentReplyInfoID", 0), "ReplyAccountID", r.intParam("ReplyAccountID", 0),
                    "AccountID", r.intParam("AccountID", 0), "Content", r.param("Content"), "CreateTime", CircleApi.now()));
            set(topic, "ReplyCount", topic.get("ReplyCount").getAsInt() + 1);
            return obj("Flag", 1);
        });

        // the replies of the comment (or topic) IsType, newest first, as FirstReply (IsOwner: written by AccountID)
        s.on("/api/GetCommentReplyInfo2", r -> replies(db, r.param("IsType"), r, r.intParam("PageSize", 8)));

        // the same for the newer topic detail, which names the topic CommentInfoID and the page size PageCount
        s.on("/api/GetCommentReplyInfo3", r -> replies(db, r.param("CommentInfoID"), r, r.intParam("PageCount", 8)));

        // an own reply; Code "1" ok
        s.on("/api/DeleteCommentReply", r -> {
            JsonObject reply = db.find("replies", "ReplyInfoID", r.param("id"));
            if (reply == null) return obj("Code", "0");
            db.table("replies").remove(reply);
            JsonObject topic = db.find("topics", "CommentInfoID", reply.get("CommentInfoID").getAsString());
            if (topic != null) set(topic, "ReplyCount", topic.get("ReplyCount").getAsInt() - 1);
            return obj("Code", "1");
        });

        // Type H: one more view of the object; Type C: the user collects it
        s.on("/api/UpdateObjectLevel", r -> {
            JsonObject object = object(db, r.param("Object"), r.param("ObjectID"));
            if (object == null) return obj("Flag", 0);
            if ("H".equals(r.param("Type"))) {
                set(object, "ClickCount", object.get("ClickCount").getAsInt() + 1);
            } else if (collected(db, r.param("Object"), r).isEmpty()) {
                db.insert("collections", "CollectID", obj("AccountID", r.intParam("AccountID", 0),
                        "CollectType", r.intParam("Object", 0), "ObjectID", r.intParam("ObjectID", 0), "CollectTime", CircleApi.now()));
                set(object, "CollectionCount", object.get("CollectionCount").getAsInt() + 1);
            }
            return obj("Flag", 1);
        });

        s.on("/api/RemoveObjectCollection", r -> {
            List<JsonObject> rows = collected(db, r.param("Object"), r);
            JsonObject object = object(db, r.param("Object"), r.param("ObjectID"));
            if (rows.isEmpty() || object == null) return obj("Flag", 0);
            db.table("collections").removeAll(rows);
            set(object, "CollectionCount", object.get("CollectionCount").getAsInt() - 1);
            return obj("Flag", 1);
        });

        s.on("/api/GetUserCollectionInfoIsExist", r -> obj("Flag", collected(db, r.param("collectType"), r).isEmpty() ? 0 : 1));
    }

    static List<JsonObject> collected(Store db, String type, BackendServer.Request r) {
        return db.whereAll("collections", "AccountID", r.param("AccountID"), "CollectType", type, "ObjectID", r.param("ObjectID"));
    }

    /** The row of object id of ObjectType type (1 commodity ... 5 place, 7 editor's pick), or null. */
    static JsonObject object(Store db, String type, String id) {
        int t = type == null ? 0 : Integer.parseInt(type);
        String[] o = t > 0 && t < CircleApi.OBJECTS.length ? CircleApi.OBJECTS[t] : null;
        return o == null ? null : db.find(o[0], o[1], id);
    }

    /** Page PageIndex of size replies of the topic id, newest first, as FirstReply (IsOwner: written by AccountID). */
    static List<JsonObject> replies(Store db, String id, BackendServer.Request r, int size) {
        List<JsonObject> rows = sort(db.where("replies", "CommentInfoID", id), "CreateTime", true);
        int from = Math.min((r.intParam("PageIndex", 1) - 1) * size, rows.size());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows.subList(from, Math.min(from + size, rows.size()))) {
            JsonObject user = db.find("users", "AccountID", p.get("AccountID").getAsString());
            JsonObject to = db.find("users", "AccountID", p.get("ReplyAccountID").getAsString());
            out.add(obj("ReplyInfoID", p.get("ReplyInfoID"), "CommentInfoID", p.get("CommentInfoID"), "AccountID", p.get("AccountID"),
                    "IconPath", user.get("IconPath"), "UserName", user.get("Nickname"), "UserTime", p.get("CreateTime"),
                    "ReplyTime", p.get("CreateTime"), "ReplyUserName", to == null ? null : to.get("Nickname"), "Content", p.get("Content"),
                    "IsOwner", p.get("AccountID").getAsString().equals(r.param("AccountID")) ? 1 : 0));
        }
        return out;
    }
}
