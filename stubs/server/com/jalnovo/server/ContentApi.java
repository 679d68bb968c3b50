// Stand-in for the app's backend: movie (production) and actor paths.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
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
}
