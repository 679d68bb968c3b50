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

    /** Waterfall page size (the app sends no PageSize there; the theme screens take a shorter page as the last). */
    static final int WATERFALL_PAGE = 12;

    /** The scenery theme: its rows are shooting places. */
    static final int SCENERY = 37;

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

        // the sub-types of a theme
        s.on("/api/productType", r -> db.where("commodityTypes", "ParentTypeInfoID", r.param("id")));

        // id 0: every commodity; else IsSub 0: a theme (ThemeTypeID), IsSub 1: a sub-type (TypeID); the rows of the
        // scenery theme are the shooting places; newest first
        s.on("/api/GetFirstCommodityInfoList", r -> {
            String id = r.param("id"), field = "1".equals(r.param("IsSub")) ? "TypeID" : "ThemeTypeID";
            JsonObject type = db.find("commodityTypes", "CommodityTypeInfoID", id);
            String theme = "TypeID".equals(field) && type != null ? type.get("ParentTypeInfoID").getAsString() : id;
            String table = String.valueOf(SCENERY).equals(theme) ? "places" : "commodities";
            List<JsonObject> rows = sort("0".equals(id) ? new ArrayList<>(db.table(table)) : db.where(table, field, id), "CreateTime", true);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : page(rows, r, WATERFALL_PAGE)) {
                if ("places".equals(table)) {
                    list.add(obj("CommodityInfoID", c.get("HotelAttractionInfoID"), "CommodityName", c.get("HotelAttractionName"),
                            "ImagePath", c.get("HotelAttractionImagePath"), "Introduction", c.get("Description"),
                            "ClickCount", c.get("ClickCount"), "CollectionCount", c.get("CollectionCount")));
                    continue;
                }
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
