// Stand-in for the app's backend: movie (production) and actor paths.
package com.jalnovo.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.sort;

public class ContentApi {

    /** Rows in a "top hot" list: the most viewed (ClickCount). */
    static final int TOP = 10;

    public static void register(BackendServer s) {
        Store db = s.store;

        s.on("/api/GetTopHotLevelFilmList", r -> top(db, "movies"));
        s.on("/api/GetTopHotLevelActorList", r -> top(db, "actors"));
    }

    static List<JsonObject> top(Store db, String table) {
        List<JsonObject> rows = sort(new ArrayList<>(db.table(table)), "ClickCount", true);
        return rows.subList(0, Math.min(TOP, rows.size()));
    }
}
