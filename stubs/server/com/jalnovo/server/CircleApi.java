// Stand-in for the app's backend: topic circles, their topics (the comments table) and likes.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class CircleApi {

    /** Per ObjectType (1 commodity, 2 movie, 3 actor, 4 special, 5 place): table, id, name, page style field. */
    static final String[][] OBJECTS = {null,
            {"commodities", "CommodityInfoID", "CommodityName", "CommodityVersion"},
            {"movies", "ProductionInfoID", "ProductionName", null},
            {"actors", "ActorInfoID", "ActorName", null},
            {"specials", "SpecialInfoID", "SpecialName", "SpecialStyleInfoID"},
            {"places", "HotelAttractionInfoID", "HotelAttractionName", null}};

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

        // Type Z: un-like the topic ObjectID; Type G: unfollow the user ObjectID. Code "0": nothing to cancel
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
            String id = c.get("ComCirID").getAsString();
            Set<String> people = new HashSet<>();
            for (JsonObject t : db.where("topics", "ComCirID", id)) people.add(t.get("AccountID").getAsString());
            out.add(set(c.deepCopy(), "ParticipantCount", people.size(),
                    "AttentionCount", db.where("circleFollows", "ComCirID", id).size(),
                    "IsMore", rows.size() < db.table("circles").size() ? 1 : 0));
        }
        return obj("GetTopComCirInfoList", out);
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
