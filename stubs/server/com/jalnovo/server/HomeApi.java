// Stand-in for the app's backend: home paths (cover flow, banners, specials, commodity waterfall).
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.is;
import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class HomeApi {

    /** banners.Position: 1 the cover flow of featured movies (ObjectID = ProductionInfoID), 2 the ad carousel. */
    static final int COVER_FLOW = 1, CAROUSEL = 2;

    /** Waterfall page size (the app sends no PageSize there). */
    static final int WATERFALL_PAGE = 6;

    public static void register(BackendServer s) {
        Store db = s.store;

        // featured movies, each with the commodities seen in it
        s.on("/api/GetFirstPageImageNew1", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : sort(db.where("banners", "Position", COVER_FLOW), "Sort", false)) {
                String id = b.get("ObjectID").getAsString();
                JsonArray items = new JsonArray();
                for (JsonObject c : db.where("commodities", "ProductionInfoID", id)) items.add(item(c));
                out.add(obj("ProductionInfoID", b.get("ObjectID"), "ProductImagePath", b.get("ImagePath"),
                        "ProductionName", db.find("movies", "ProductionInfoID", id).get("ProductionName"), "Commoditys", items));
            }
            return out;
        });

        s.on("/api/GetFirstPageImageList1", r -> page(sort(db.where("banners", "Position", CAROUSEL), "Sort", false), r, 5));

        // a tap on a carousel banner, or on a cover-flow page (the app reports those with TypeID 5)
        s.on("/api/UpdateBannerClick", r -> {
            List<JsonObject> hit = db.whereAll("banners", "ObjectID", r.param("ObjectID"), "TypeID", r.param("TypeID"));
            for (JsonObject b : hit) set(b, "ClickCount", b.get("ClickCount").getAsInt() + 1);
            return obj("Flag", hit.isEmpty() ? 0 : 1);
        });

        // newest first
        s.on("/api/GetSpecialInfoList2", r -> page(sort(new ArrayList<>(db.table("specials")), "CreateTime", true), r, 8));

        // id 0: every commodity; else IsSub 0: a theme (ThemeTypeID), IsSub 1: a sub-type (TypeID); newest first
        s.on("/api/GetFirstCommodityInfoList", r -> {
            String id = r.param("id");
            List<JsonObject> rows = sort("0".equals(id) ? new ArrayList<>(db.table("commodities"))
                    : db.where("commodities", "1".equals(r.param("IsSub")) ? "TypeID" : "ThemeTypeID", id), "CreateTime", true);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : page(rows, r, WATERFALL_PAGE)) {
                JsonObject movie = db.find("movies", "ProductionInfoID", c.get("ProductionInfoID").getAsString());
                list.add(set(c.deepCopy(), "FilmName", movie == null ? null : movie.get("FilmName")));
            }
            return obj("UpdateTime", rows.isEmpty() ? null : rows.get(0).get("CreateTime"), "CommodityList", list);
        });
    }

    /** A commodity as the item lists under a movie, an actor or a look-alike show it. */
    static JsonObject item(JsonObject c) {
        return obj("CommodityInfoID", c.get("CommodityInfoID"), "CommodityImagePath", c.get("ImagePath"),
                "CommodityVersion", c.get("CommodityVersion"), "Price", c.get("Price"), "Currency", c.get("Currency"));
    }
}
