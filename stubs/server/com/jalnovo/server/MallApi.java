// Stand-in for the app's backend: the mall of the newer screens (brands and their commodities, hot commodities,
// editor's picks, popular users, mall search by kind), computed from the stored rows.
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class MallApi {

    /** GetHotCommList TypeID: 1 most clicked, 2 newest, 3 cheapest first, 4 dearest first. */
    static final String[] HOT_SORT = {null, "ClickCount", "CreateTime", "Price", "Price"};

    public static void register(BackendServer s) {
        Store db = s.store;

        // every brand by name, with its commodities (commodities.Name = brands.Name), their count and the type of the first
        s.on("/api/AppShopping/GetBrandConfigInfoList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : sort(new ArrayList<>(db.table("brands")), "Name", false)) {
                List<JsonObject> commodities = db.where("commodities", "Name", b.get("Name").getAsString());
                JsonObject type = commodities.isEmpty() ? null : db.find("commodityTypes", "CommodityTypeInfoID", commodities.get(0).get("TypeID").getAsString());
                out.add(set(brand(db, b), "CommList", BackendServer.GSON.toJsonTree(commodities),
                        "TypeName", type == null ? "" : type.get("CommodityTypeName").getAsString()));
            }
            return out;
        });

        s.on("/api/AppShopping/GetBrandConfigInfoByBrandID", r -> {
            JsonObject b = db.find("brands", "BrandConfigInfoID", r.param("BrandConfigInfoID"));
            return b == null ? obj() : brand(db, b);
        });

        // the commodities of the brand ObjectID, newest first
        s.on("/api/AppShopping/GetCommodityListByBrand", r -> {
            JsonObject b = db.find("brands", "BrandConfigInfoID", r.param("ObjectID"));
            List<JsonObject> rows = b == null ? new ArrayList<>() : sort(db.where("commodities", "Name", b.get("Name").getAsString()), "CreateTime", true);
            return obj("RowCount", rows.size(), "CommList", page(rows, r, 12));
        });

        s.on("/api/AppShopping/GetHotCommList", r -> {
            int t = r.intParam("TypeID", 1);
            return page(sort(new ArrayList<>(db.table("commodities")), HOT_SORT[t], t != 3), r, 12);
        });

        // the picks, newest first, each with its commodities (CopyRight: the commodity's page style)
        s.on("/api/AppShopping/GetEditorRecommendInfoList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : page(sort(new ArrayList<>(db.table("recommends")), "CreateTime", true), r, 8)) {
                JsonArray small = new JsonArray();
                for (JsonElement id : p.getAsJsonArray("CommodityIDs")) {
                    JsonObject c = db.find("commodities", "CommodityInfoID", id.getAsString());
                    small.add(obj("ImageID", c.get("CommodityInfoID"), "ImageUrl", c.get("ImagePath"), "CommodityName", c.get("CommodityName"),
                            "Price", c.get("Price"), "MarketPrice", c.get("MarketPrice"), "Currency", c.get("Currency"), "CopyRight", c.get("CommodityVersion")));
                }
                JsonObject pick = p.deepCopy();
                pick.remove("CommodityIDs");
                out.add(set(pick, "CommodityCount", small.size(), "SmallImageList", small));
            }
            return out;
        });

        // a pick's web page: its texts, picture and counts, as GetObjectSpecialInfo answers for a special
        s.on("/api/GetObjectRecInfo", r -> {
            JsonObject pick = db.find("recommends", "RecommendID", r.param("id"));
            return pick == null ? obj() : obj("Title", pick.get("RecommendName"), "Description", pick.get("RecommendDesc"), "ImgPath", pick.get("ImagePath"),
                    "CollCount", pick.get("CollectionCount"), "ReplyCount", db.whereAll("topics", "ObjectType", 7, "ObjectID", r.param("id")).size());
        });

        // a pick's page, as SpecialWebDetail's: its name, picture and text, then each commodity's picture and name
        s.on("/share/RecommendWebDetail", r -> {
            JsonObject pick = db.find("recommends", "RecommendID", r.param("RecInfoID"));
            if (pick == null) return "<html><body></body></html>";
            StringBuilder html = SpecialApi.page(pick, "RecommendName", "ImagePath", "RecommendDesc");
            for (JsonElement id : pick.getAsJsonArray("CommodityIDs")) {
                JsonObject c = db.find("commodities", "CommodityInfoID", id.getAsString());
                html.append("<p><img src=\"").append(SpecialApi.text(c, "ImagePath")).append("\">").append(SpecialApi.text(c, "CommodityName")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });

        // users by followers (then by id); UserRanking their place, SelfRanking the place of AccountID (0: none)
        s.on("/api/SquarePlaza/PopularTalentShow", r -> {
            String me = r.param("AccountID");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : db.table("users")) {
                String id = u.get("AccountID").getAsString();
                users.add(obj("UserID", u.get("AccountID"), "UserName", u.get("Nickname"), "UserIconPath", u.get("IconPath"), "IsVerify", 0,
                        "FansCount", db.where("userFollows", "AttentedAccountID", id).size(), "TopicCount", db.where("topics", "AccountID", id).size(),
                        "IsAttent", db.whereAll("userFollows", "AccountID", me, "AttentedAccountID", id).isEmpty() ? 0 : 1));
            }
            sort(sort(users, "UserID", false), "FansCount", true);
            int self = 0;
            for (int i = 0; i < users.size(); i++) {
                set(users.get(i), "UserRanking", i + 1);
                if (Store.is(users.get(i), "UserID", me)) self = i + 1;
            }
            return obj("SelfRanking", self, "DataList", page(users, r, 8));
        });

        // mall search: the rows of one kind whose name holds Key (any case), {Data: {Counts, Datas}}
        search(s, "film", "movies", "ProductionName", m -> obj("ProductionInfoID", m.get("ProductionInfoID"), "FilmName", m.get("FilmName"),
                "FilmImagePath", m.get("FilmImagePath"), "ActorNameList", names(db, m.get("ActorList"), "actors", "ActorInfoID", "ActorName"),
                "ReleaseDay", m.get("CreateTime"), "CommodityCount", db.where("commodities", "ProductionInfoID", m.get("ProductionInfoID").getAsString()).size()));
        search(s, "actor", "actors", "ActorName", a -> obj("ActorInfoID", a.get("ActorInfoID"), "ActorName", a.get("ActorName"),
                "ActorImagePath", a.get("ActorImagePath"), "ProductionList", names(db, a.get("ProductionList"), "movies", "ProductionInfoID", "FilmName"),
                "ActorArea", a.get("HomeTown"), "CommodityCount", db.where("commodities", "ActorInfoID", a.get("ActorInfoID").getAsString()).size()));
        search(s, "brand", "brands", "Name", b -> obj("BrandConfigInfoID", b.get("BrandConfigInfoID"), "Name", b.get("Name"),
                "BrandImagePath", b.get("SmallImagePath"), "CommodityCount", db.where("commodities", "Name", b.get("Name").getAsString()).size()));
        search(s, "commodity", "commodities", "CommodityName", c -> obj("CommodityInfoID", c.get("CommodityInfoID"), "CommodityName", c.get("CommodityName"),
                "ImagePath", c.get("ImagePath"), "Currency", c.get("Currency"), "Price", c.get("Price"), "MarketPrice", c.get("MarketPrice")));
    }

    /** A brand with the count of its commodities. */
    static JsonObject brand(Store db, JsonObject b) {
        return set(b.deepCopy(), "Counts", db.where("commodities", "Name", b.get("Name").getAsString()).size(), "IsEnable", true);
    }

    /** The names of the rows whose ids are listed in "1,2", joined by ';'. */
    static String names(Store db, JsonElement ids, String table, String idField, String nameField) {
        List<String> out = new ArrayList<>();
        for (String id : ids.getAsString().split(",")) {
            JsonObject row = db.find(table, idField, id.trim());
            if (row != null) out.add(row.get(nameField).getAsString());
        }
        return String.join(";", out);
    }

    static void search(BackendServer s, String kind, String table, String nameField, Function<JsonObject, JsonObject> item) {
        s.on("/api/app/serach/gethot" + kind + "listbykey", r -> {
            String key = r.param("Key") == null ? "" : r.param("Key").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : s.store.filter(table, row -> row.get(nameField).getAsString().toLowerCase().contains(key))) found.add(item.apply(row));
            return obj("Data", obj("Counts", found.size(), "Datas", page(found, r, 8)));
        });
    }
}
