// Stand-in for the app's backend: search paths (hot keywords, keyword search over every object type).
package com.jalnovo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class SearchApi {

    /** Per OBJ_TYPE 1 commodity .. 6 topic circle: table, id, name, description, image, page style field. */
    static final String[][] OBJECTS = {
            {"commodities", "CommodityInfoID", "CommodityName", "CommodityDesc", "ImagePath", "CommodityVersion"},
            {"movies", "ProductionInfoID", "ProductionName", "Introduction", "FilmImagePath", null},
            {"actors", "ActorInfoID", "ActorName", "ActorDesc", "ActorImagePath", null},
            {"specials", "SpecialInfoID", "SpecialName", "Description", "SpecialImagePath", "SpecialStyleInfoID"},
            {"places", "HotelAttractionInfoID", "HotelAttractionName", "Description", "HotelAttractionImagePath", null},
            {"circles", "ComCirID", "ComCirName", "ComCirDesc", "CircleImagePath", null}};

    /** Picture size of a result whose row has none (a poster). */
    static final int WIDTH = 300, HEIGHT = 400;

    public static void register(BackendServer s) {
        Store db = s.store;

        // the most searched keywords
        s.on("/api/GetHotKeys", r -> page(sort(new ArrayList<>(db.table("hotKeys")), "SearchCount", true), r, 8));

        // every object whose name holds the keyword (any case), by type; a first page counts the search
        s.on("/api/GetInfoByKeyword2", r -> {
            String key = r.param("Key");
            if (r.intParam("PageIndex", 1) == 1) {
                JsonObject hot = db.find("hotKeys", "Keyword", key);
                if (hot == null) db.insert("hotKeys", "ID", obj("Keyword", key, "SearchCount", 1));
                else set(hot, "SearchCount", hot.get("SearchCount").getAsInt() + 1);
            }
            List<JsonObject> found = new ArrayList<>();
            for (int type = 1; type <= OBJECTS.length; type++) {
                String[] o = OBJECTS[type - 1];
                for (JsonObject row : db.filter(o[0], row -> row.get(o[2]).getAsString().toLowerCase().contains(key.toLowerCase()))) {
                    found.add(obj("OBJ_ID", row.get(o[1]), "OBJ_TYPE", type, "OBJ_NAME", row.get(o[2]), "OBJ_DESC", row.get(o[3]),
                            "OBJ_ImagePath", row.get(o[4]), "OBJ_VERSION", o[5] == null ? 0 : row.get(o[5]).getAsInt(),
                            "OBJ_CLICKCOUNT", row.get("ClickCount"), "OBJ_COLLECTIONCOUNT", row.get("CollectionCount"),
                            "Width", size(row, "Width", WIDTH), "Height", size(row, "Height", HEIGHT)));
                }
            }
            return obj("RowCount", found.size(), "ResultList", page(found, r, 10));
        });
    }

    static int size(JsonObject row, String field, int def) {
        JsonElement e = row.get(field);
        return e == null ? def : e.getAsInt();
    }
}
