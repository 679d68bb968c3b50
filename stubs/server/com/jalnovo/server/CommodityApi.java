// Stand-in for the app's backend: commodity detail paths (the series of a commodity, the pictures of the new-style page).
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class CommodityApi {

    /** The picture sets of a commodity (commodityImages.Kind), answered as lists of these names. */
    static final String[] KINDS = {"NormalImage", "ModelImage", "SpecificationsImage"};

    public static void register(BackendServer s) {
        Store db = s.store;

        // the series of a commodity: the commodities of the same film (the asked one among them), with film and actor names
        s.on("/api/SimilarCommoditysByCommodityInfoID2", r -> {
            JsonObject c = db.find("commodities", "CommodityInfoID", r.param("CommodityInfoID"));
            List<JsonObject> out = new ArrayList<>();
            if (c == null) return out;
            for (JsonObject x : db.where("commodities", "ProductionInfoID", c.get("ProductionInfoID").getAsString())) {
                JsonObject movie = db.find("movies", "ProductionInfoID", x.get("ProductionInfoID").getAsString());
                JsonObject actor = db.find("actors", "ActorInfoID", x.get("ActorInfoID").getAsString());
                out.add(set(x.deepCopy(), "ProductionName", movie == null ? null : movie.get("ProductionName"),
                        "ActorName", actor == null ? null : actor.get("ActorName")));
            }
            return out;
        });

        // the older page: one commodity with its film and actor names
        s.on("/api/CommodityDetail", r -> {
            JsonObject c = db.find("commodities", "CommodityInfoID", r.param("id"));
            JsonObject movie = db.find("movies", "ProductionInfoID", c.get("ProductionInfoID").getAsString());
            JsonObject actor = db.find("actors", "ActorInfoID", c.get("ActorInfoID").getAsString());
            return set(c.deepCopy(), "ProductionName", movie.get("ProductionName"), "ActorName", actor.get("ActorName"));
        });

        // its picture sets in Sort order, and the block of its brand (brands.Name = commodities.Name)
        s.on("/api/GetCommodityPicInfo", r -> {
            JsonObject c = db.find("commodities", "CommodityInfoID", r.param("CommodityInfoID"));
            if (c == null) return obj();
            JsonObject out = new JsonObject();
            for (String kind : KINDS) {
                JsonArray images = new JsonArray();
                for (JsonObject i : sort(db.whereAll("commodityImages", "CommodityInfoID", r.param("CommodityInfoID"), "Kind", kind), "Sort", false)) {
                    images.add(obj("ImgUrl", i.get("ImgUrl"), "Width", i.get("Width"), "Height", i.get("Height")));
                }
                out.add(kind, images);
            }
            JsonObject brand = db.find("brands", "Name", c.get("Name").getAsString());
            return set(out, "Name", c.get("Name"), "BrandDesc", brand == null ? null : brand.get("BrandDesc"),
                    "LogoIamge", brand == null ? null : brand.get("SmallImagePath"),
                    "BrandDescImageList", brand == null ? new JsonArray() : brand.get("DescImages"));
        });
    }
}
