// Stand-in for the app's backend: topic circles, their topics (the comments table), posting, likes and reports.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class CircleApi {

    /** Per ObjectType (1 commodity, 2 movie, 3 actor, 4 special, 5 place, 7 editor's pick): table, id, name, page style field. */
    static final String[][] OBJECTS = {null,
            {"commodities", "CommodityInfoID", "CommodityName", "CommodityVersion"},
            {"movies", "ProductionInfoID", "ProductionName", null},
            {"actors", "ActorInfoID", "ActorName", null},
            {"specials", "SpecialInfoID", "SpecialName", "SpecialStyleInfoID"},
            {"places", "HotelAttractionInfoID", "HotelAttractionName", null}, null,
            {"recommends", "RecommendID", "RecommendName", null}};

    public static void register(BackendServer s) {
        Store db = s.store;

        s.on("/api/GetTopComCirInfoList", r -> circles(db, db.where("circles", "IsTop", 1)));

        // the app reads this answer under the same key as GetTopComCirInfoList
        s.on("/api/GetUserAtteComCirList", r -> circles(db,
                db.filter("circles", c -> !db.whereAll("circleFollows", "AccountID", r.param("AccountID"),
                        "ComCirID", c.get("ComCirID").getAsString()).isEmpty())));

        // every topic, the pinned ones (IsTop "1") first, then the newest
        s.on("/api/GetCommentInfoList_4", r -> {
            List<JsonObject> rows = sort(sort(new ArrayList<>(db.table("topics")), "CreateTime", true), "IsTop", true);
            return topics(db, page(rows, r, 7), r.param("AccountID"));
        });

        // topics in the circles the user follows or posted by the users the user follows, newest first
        s.on("/api/GetUserAtteCommentInfoList", r -> {
            String me = r.param("AccountID");
            List<JsonObject> rows = db.filter("topics", t ->
                    !db.whereAll("circleFollows", "AccountID", me, "ComCirID", t.get("ComCirID").getAsString()).isEmpty()
                    || !db.whereAll("userFollows", "AccountID", me, "AttentedAccountID", t.get("AccountID").getAsString()).isEmpty());
            return topics(db, page(sort(rows, "CreateTime", true), r, 7), me);
        });

        // Code "1" liked, "-1" liked before
        s.on("/api/FavourableComment", r -> {
            String id = r.param("CommentInfoID"), me = r.param("AccountID");
            if (db.find("topics", "CommentInfoID", id) == null) return obj("Code", "0");
            if (!db.whereAll("favourables", "CommentInfoID", id, "AccountID", me).isEmpty()) return obj("Code", "-1");
            db.insert("favourables", "FavourableID", obj("CommentInfoID", Integer.parseInt(id),
                    "AccountID", Integer.parseInt(me), "OperateAccountID", r.intParam("OperateAccountID", 0), "CreateTime", now()));
            return obj("Code", "1");
        });

        // the circle's header: IsAtten, followed by me
        s.on("/api/GetComCirInfoTetail", r -> {
            JsonObject c = db.find("circles", "ComCirID", r.param("ComCirID"));
            if (c == null) return obj();
            JsonObject detail = set(circle(db, c), "IsAtten",
                    db.whereAll("circleFollows", "AccountID", r.param("AccountID"), "ComCirID", r.param("ComCirID")).isEmpty() ? 0 : 1);
            return obj("GetComCirInfoTetail", detail,
                    "ImageUrl", obj("ImgUrl", c.get("CircleImagePath"), "Width", c.get("Width"), "Height", c.get("Height")));
        });

        // a circle's topics, the pinned ones first, then the newest
        s.on("/api/GetCommentInfoListByComCirID", r -> {
            List<JsonObject> rows = sort(sort(db.where("topics", "ComCirID", r.param("ComCirID")), "CreateTime", true), "IsTop", true);
            return topics(db, page(rows, r, 7), r.param("AccountID"));
        });

        // every circle in Sort order, or those of the kind Type (ComCirType 1 live, 2 activity, 3 subject, 4 discussion);
        // CommentCount: its topics, IsAttent: followed by AccountID
        s.on("/api/Page_GetComCirInfoList", r -> {
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> rows = r.param("Type") == null ? new ArrayList<>(db.table("circles")) : db.where("circles", "ComCirType", r.param("Type"));
            for (JsonObject c : page(sort(rows, "Sort", false), r, 16)) {
                String id = c.get("ComCirID").getAsString();
                out.add(set(circle(db, c), "CommentCount", db.where("topics", "ComCirID", id).size(),
                        "IsAttent", db.whereAll("circleFollows", "AccountID", r.param("AccountID"), "ComCirID", id).isEmpty() ? 0 : 1));
            }
            return out;
        });

        // follow the circle AttentedAccountID; Code "0": followed before
        s.on("/api/UserAttentionCir", r -> {
            String me = r.param("AccountID"), id = r.param("AttentedAccountID");
            if (db.find("circles", "ComCirID", id) == null
                    || !db.whereAll("circleFollows", "AccountID", me, "ComCirID", id).isEmpty()) return obj("Code", "0");
            db.insert("circleFollows", "CircleFollowID", obj("AccountID", Integer.parseInt(me), "ComCirID", Integer.parseInt(id), "CreateTime", now()));
            return obj("Code", "1");
        });

        // Code "0": nothing to cancel
        s.on("/api/CannelAtteCir", r -> {
            List<JsonObject> rows = db.whereAll("circleFollows", "AccountID", r.param("AccountID"), "ComCirID", r.param("ComCirID"));
            db.table("circleFollows").removeAll(rows);
            return obj("Code", rows.isEmpty() ? "0" : "1");
        });

        // a topic, IsAttent: liked by me (the detail screen reads that name); {} when deleted
        s.on("/api/GetCommentInfoDetail3", r -> {
            JsonObject t = db.find("topics", "CommentInfoID", r.param("CommentInfoID"));
            if (t == null) return obj();
            JsonObject item = topic(db, t, r.param("AccountID"));
            JsonObject c = item.getAsJsonObject("GetCommentInfoList");
            set(c, "IsAttent", c.get("IsAtten"), "ReplyInfoID", 0);
            return item;
        });

        // the newer topic detail: the topic's fields at the top level, IsAttent: liked by me, IsAttentUser: I follow
        // the poster; a topic on an object links to it (LinkType 1); {} when deleted
        s.on("/api/GetCommentInfoDetail4", r -> {
            JsonObject t = db.find("topics", "CommentInfoID", r.param("CommentInfoID"));
            if (t == null) return obj();
            String me = r.param("AccountID");
            JsonObject item = topic(db, t, me);
            JsonObject c = item.getAsJsonObject("GetCommentInfoList");
            JsonArray images = new JsonArray(), icons = new JsonArray();
            for (JsonElement e : item.getAsJsonArray("ImageList")) {
                JsonObject image = e.getAsJsonObject();
                images.add(obj("ImageUrl", image.get("ImgUrl"), "Width", image.get("Width"), "Height", image.get("Height")));
            }
            for (JsonElement e : item.getAsJsonArray("incoList")) {
                icons.add(obj("ID", e.getAsJsonObject().get("AccountID"), "Path", e.getAsJsonObject().get("IconPath")));
            }
            int type = c.get("ObjectType").getAsInt();
            return set(c, "IsAttent", c.get("IsAtten"), "ReplyInfoID", 0,
                    "IsAttentUser", db.whereAll("userFollows", "AccountID", me, "AttentedAccountID", c.get("AccountID").getAsString()).isEmpty() ? 0 : 1,
                    "LinkType", type > 0 ? 1 : 0, "LinkObjectType", type, "LinkObjectID", c.get("ObjectID"), "LinkTitle", c.get("Title"),
                    "ImageList", images, "IconList", icons);
        });

        // a new topic in a circle (ComCirID) or on an object (ObjectType, ObjectID); Code: its id. Images follow by Upload1
        s.on("/api/NewComment1", r -> {
            JsonObject t = db.insert("topics", "CommentInfoID", obj("AccountID", r.intParam("AccountID", 0),
                    "ComCirID", r.intParam("ComCirID", 0), "ObjectType", r.intParam("ObjectType", 0), "ObjectID", r.intParam("ObjectID", 0),
                    "Content", r.param("Content"), "IsTop", "0", "ClickCount", 0, "ReplyCount", 0, "CreateTime", now(), "ImageList", new JsonArray()));
            return obj("Code", t.get("CommentInfoID").getAsString());
        });

        // one image of the topic CommentInfoID (raw JPEG body): stored in its ImageList; answers the image's URL, "" when no such topic
        s.on("/UploadCommentImgs/Upload1", r -> {
            JsonObject t = db.find("topics", "CommentInfoID", r.param("CommentInfoID"));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.bytes));
            if (t == null || img == null) return "";
            JsonArray images = t.getAsJsonArray("ImageList");
            String url = "http://img.example/topic/" + r.param("CommentInfoID") + "_" + (images.size() + 1);
            images.add(obj("ImgUrl", url + ".jpg", "_ImgUrl", url + "_s.jpg", "Width", img.getWidth(), "Height", img.getHeight()));
            return url + ".jpg";
        });

        // own topic
        s.on("/api/DeleteCommentInfo", r -> obj("Code", db.table("topics").removeAll(db.where("topics", "CommentInfoID", r.param("id"))) ? "1" : "0"));

        s.on("/api/UserReport", r -> {
            db.insert("reports", "ReportID", obj("AccountID", r.intParam("AccountID", 0), "ObjectID", r.intParam("ObjectID", 0), "CreateTime", now()));
            return obj("Code", "1");
        });

        // Type C: one more click; Type R (sent after a reply): ReplyComment has counted the reply already
        s.on("/api/UpdateCommentLevel", r -> {
            JsonObject t = db.find("topics", "CommentInfoID", r.param("ObjectID"));
            if (t != null && "C".equals(r.param("Type"))) set(t, "ClickCount", t.get("ClickCount").getAsInt() + 1);
            return obj("Code", t == null ? "0" : "1");
        });

        // Type Z: un-like the topic ObjectID; else (G, or empty as the popular users list sends): unfollow the user ObjectID. Code "0": nothing to cancel
        s.on("/api/CannelOperate", r -> {
            String table = "Z".equals(r.param("Type")) ? "favourables" : "userFollows";
            List<JsonObject> rows = db.whereAll(table, "AccountID", r.param("AccountID"),
                    "favourables".equals(table) ? "CommentInfoID" : "AttentedAccountID", r.param("ObjectID"));
            db.table(table).removeAll(rows);
            return obj("Code", rows.isEmpty() ? "0" : "1");
        });
    }

    /** Circles in Sort order with their counts, wrapped as the app reads them. */
    static JsonObject circles(Store db, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : sort(rows, "Sort", false)) {
            out.add(set(circle(db, c), "IsMore", rows.size() < db.table("circles").size() ? 1 : 0));
        }
        return obj("GetTopComCirInfoList", out);
    }

    /** A circle with its counts: people who posted in it, followers. */
    static JsonObject circle(Store db, JsonObject c) {
        String id = c.get("ComCirID").getAsString();
        Set<String> people = new HashSet<>();
        for (JsonObject t : db.where("topics", "ComCirID", id)) people.add(t.get("AccountID").getAsString());
        return set(c.deepCopy(), "ParticipantCount", people.size(),
                "AttentionCount", db.where("circleFollows", "ComCirID", id).size());
    }

    static List<JsonObject> topics(Store db, List<JsonObject> rows, String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : rows) out.add(topic(db, t, me));
        return out;
    }

    /** A topic as RecreationListItem: the row joined with its poster, circle, object and likes (IsAtten: liked by me). */
    static JsonObject topic(Store db, JsonObject t, String me) {
        String id = t.get("CommentInfoID").getAsString();
        JsonObject c = t.deepCopy();
        JsonElement images = c.remove("ImageList");
        JsonObject user = db.find("users", "AccountID", c.get("AccountID").getAsString());
        JsonObject circle = db.find("circles", "ComCirID", c.get("ComCirID").getAsString());
        int type = c.get("ObjectType").getAsInt();
        String[] o = type > 0 && type < OBJECTS.length ? OBJECTS[type] : null;
        JsonObject object = o == null ? null : db.find(o[0], o[1], c.get("ObjectID").getAsString());
        JsonArray icons = new JsonArray();
        for (JsonObject f : db.where("favourables", "CommentInfoID", id)) {
            icons.add(obj("AccountID", f.get("AccountID"), "IconPath",
                    db.find("users", "AccountID", f.get("AccountID").getAsString()).get("IconPath")));
        }
        set(c, "AccountName", user.get("Nickname"), "IconPath", user.get("IconPath"), "UserTime", c.get("CreateTime"),
                "ComCirName", circle == null ? null : circle.get("ComCirName"),
                "Title", object == null ? null : object.get(o[2]),
                "CommodityVersion", object == null || o[3] == null ? 0 : object.get(o[3]).getAsInt(),
                "FavourableCount", icons.size(),
                "IsAtten", db.whereAll("favourables", "CommentInfoID", id, "AccountID", me).isEmpty() ? 0 : 1,
                "IsOwner", c.get("AccountID").getAsString().equals(me) ? 1 : 0);
        return obj("GetCommentInfoList", c, "ImageList", images, "incoList", icons);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
