// Stand-in for the app's backend: movie (production) and actor paths.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class ContentApi {

    /** Rows in a "top hot" list: the most viewed (ClickCount). */
    static final int TOP = 10;

    /** The movie and actor lists' page size when the app sends none. */
    static final int LIST_PAGE = 15;

    public static void register(BackendServer s) {
        Store db = s.store;

        s.on("/api/GetTopHotLevelFilmList", r -> top(db, "movies"));
        s.on("/api/GetTopHotLevelActorList", r -> top(db, "actors"));

        // the movie list's tabs and filters: the typeKeys rows of each Key
        s.on("/api/GetProductionTypeKeyList", r -> {
            JsonObject out = new JsonObject();
            for (String key : new String[]{"TopType", "IsFilm", "Area", "ProductionType", "ProduceYear"}) out.add(key, keys(db, key));
            return out;
        });

        // a tab (Type: a production type) or the four filters; most viewed first
        s.on("/api/GetFilmListByType", r -> page(sort(db.filter("movies", m -> chosen(m, r, "Type", "ProductionTypeInfoID")
                && chosen(m, r, "IsFilm", "IsFilm") && chosen(m, r, "Area", "Area")
                && chosen(m, r, "ProductionTypeInfoID", "ProductionTypeInfoID") && chosen(m, r, "ProduceYear", "ProduceYear")),
                "ClickCount", true), r, LIST_PAGE));

        // the actor list's tabs are the areas of the movie filters
        s.on("/api/GetActorTypeKeyList", r -> keys(db, "Area"));

        s.on("/api/GetActorListByArea", r -> page(sort(db.filter("actors", a -> chosen(a, r, "Area", "Area")),
                "ClickCount", true), r, LIST_PAGE));

        // a movie with its actors (ActorList), an actor with its movies (ProductionList)
        s.on("/api/GetProductionInfoDetail2", r -> {
            JsonObject m = db.find("movies", "ProductionInfoID", r.param("id"));
            JsonArray actors = new JsonArray();
            for (JsonObject a : joined(db, "actors", "ActorInfoID", m.get("ActorList"))) {
                actors.add(obj("ObjectID", a.get("ActorInfoID"), "ObjectImgPath", a.get("ActorImagePath"), "ObjectName", a.get("ActorName")));
            }
            return obj("Detail", set(m.deepCopy(), "ReplyCount", db.whereAll("topics", "ObjectType", 2, "ObjectID", r.param("id")).size()),
                    "Actors", actors);
        });
        s.on("/api/GetActorInfoDetail2", r -> {
            JsonObject a = db.find("actors", "ActorInfoID", r.param("id"));
            JsonArray movies = new JsonArray();
            for (JsonObject m : joined(db, "movies", "ProductionInfoID", a.get("ProductionList"))) {
                movies.add(obj("ObjectID", m.get("ProductionInfoID"), "ObjectImgPath", m.get("FilmImagePath"), "ObjectName", m.get("FilmName")));
            }
            return obj("Detail", set(a.deepCopy(), "ReplyCount", db.whereAll("topics", "ObjectType", 3, "ObjectID", r.param("id")).size()),
                    "Productions", movies);
        });

        // the stills of a movie, the photos of an actor
        s.on("/api/GetProductionImageListByID", r -> images(db.find("movies", "ProductionInfoID", r.param("id"))));
        s.on("/api/GetActorImageListByID", r -> images(db.find("actors", "ActorInfoID", r.param("id"))));

        // similar: the movies that share an actor with this one, the actors that share a movie with this one
        s.on("/api/GetSimilarProductionInfoList", r -> similar(db, "movies", "ProductionInfoID", "ActorList", r.param("id")));
        s.on("/api/GetSimilarActorInfo", r -> similar(db, "actors", "ActorInfoID", "ProductionList", r.param("id")));

        // the commodities seen in a movie / worn by an actor, newest first, each with its look-alikes to buy
        s.on("/api/GetCommodityListNew2", r -> obj("list", movieLooks(db, r)));
        s.on("/api/GetActorRelCommodityList", r -> actorLooks(db, r));
        // the 2016 pages: the same pages with RowCount, the number of all the rows
        s.on("/api/GetCommodityListNew5", r -> obj("RowCount", db.where("commodities", "ProductionInfoID", r.param("id")).size(),
                "ProductionInfoID", r.intParam("id", 0), "list", movieLooks(db, r)));
        s.on("/api/GetActorRelCommodityList2", r -> obj("RowCount", db.where("commodities", "ActorInfoID", r.param("ActorInfoID")).size(),
                "ObjActorCommodityList", actorLooks(db, r)));

        // the older pages: the commodities of a movie / an actor as they are
        s.on("/api/GetCommodityInfoListByFilm2", r -> db.where("commodities", "ProductionInfoID", r.param("id")));
        s.on("/api/GetCommodityInfoListByActor2", r -> db.where("commodities", "ActorInfoID", r.param("id")));
    }

    static JsonArray keys(Store db, String key) {
        JsonArray out = new JsonArray();
        for (JsonObject k : db.where("typeKeys", "Key", key)) out.add(obj("TypeID", k.get("TypeID"), "TypeName", k.get("TypeName")));
        return out;
    }

    /** The row passes the choice sent in param: none, "null" or "0" (All) lets every row pass. */
    static boolean chosen(JsonObject row, BackendServer.Request r, String param, String field) {
        String v = r.param(param);
        return v == null || v.isEmpty() || "null".equals(v) || "0".equals(v) || Store.is(row, field, v);
    }

    static List<JsonObject> top(Store db, String table) {
        List<JsonObject> rows = sort(new ArrayList<>(db.table(table)), "ClickCount", true);
        return rows.subList(0, Math.min(TOP, rows.size()));
    }

    /** The rows whose id is in a comma-separated list ("1,2"), in the list's order. */
    static List<JsonObject> joined(Store db, String table, String idField, JsonElement ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids(ids)) {
            JsonObject row = db.find(table, idField, id);
            if (row != null) out.add(row);
        }
        return out;
    }

    static List<String> ids(JsonElement ids) {
        return ids == null || ids.getAsString().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(ids.getAsString().split(","));
    }

    static JsonElement images(JsonObject row) {
        return row == null || !row.has("Images") ? new JsonArray() : row.get("Images");
    }

    static List<JsonObject> similar(Store db, String table, String idField, String listField, String id) {
        JsonObject me = db.find(table, idField, id);
        List<String> mine = ids(me.get(listField));
        return db.filter(table, row -> !row.get(idField).getAsString().equals(id)
                && !Collections.disjoint(mine, ids(row.get(listField))));
    }

    static List<JsonObject> movieLooks(Store db, BackendServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : page(sort(db.where("commodities", "ProductionInfoID", r.param("id")), "CreateTime", true), r, 6)) {
            list.add(set(look(db, c), "NickName", poster(db, c).get("Nickname")));
        }
        return list;
    }

    static List<JsonObject> actorLooks(Store db, BackendServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : page(sort(db.where("commodities", "ActorInfoID", r.param("ActorInfoID")), "CreateTime", true), r, 6)) {
            JsonObject item = look(db, c);
            JsonElement looks = item.remove("CommodityList");
            list.add(obj("GetActorRelCommodityList", set(item, "Nickname", poster(db, c).get("Nickname")), "CommodityList", looks));
        }
        return list;
    }

    static JsonObject poster(Store db, JsonObject c) {
        return db.find("users", "AccountID", c.get("AccountID").getAsString());
    }

    /** A commodity as the lists under a movie or an actor show it: the look, and the commodities of its theme to buy. */
    static JsonObject look(Store db, JsonObject c) {
        JsonArray looks = new JsonArray();
        for (JsonObject o : db.where("commodities", "ThemeTypeID", c.get("ThemeTypeID").getAsString())) looks.add(HomeApi.item(o));
        JsonObject user = poster(db, c);
        return obj("CommodityInfoID", c.get("CommodityInfoID"), "CommodityName", c.get("CommodityName"), "ImagePath", c.get("ImagePath"),
                "AccountID", c.get("AccountID"), "IconPath", user.get("IconPath"), "ClickCount", c.get("ClickCount"),
                "CollectionCount", c.get("CollectionCount"), "CommodityVersion", c.get("CommodityVersion"), "CommodityList", looks);
    }
}
