// Stand-in for the app's backend: shooting places and the region dictionary.
package com.jalnovo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.obj;

public class PlaceApi {

    public static void register(BackendServer s) {
        Store db = s.store;

        // the place with its film and actor as "id-name", and its photos (HotelImages)
        s.on("/api/GetShootPlaceInfoDetail", r -> {
            JsonObject p = db.find("places", "HotelAttractionInfoID", r.param("id"));
            if (p == null) return obj();
            JsonObject detail = p.deepCopy();
            JsonElement images = detail.remove("HotelImages");
            JsonObject movie = db.find("movies", "ProductionInfoID", p.get("ProductionInfoID").getAsString());
            JsonObject actor = db.find("actors", "ActorInfoID", p.get("ActorInfoID").getAsString());
            Store.set(detail, "FilmName", movie == null ? null : movie.get("ProductionInfoID").getAsString() + "-" + movie.get("FilmName").getAsString(),
                    "ActorName", actor == null ? null : actor.get("ActorInfoID").getAsString() + "-" + actor.get("ActorName").getAsString());
            return obj("Detail", detail, "HotelImages", images);
        });

        // Level 1: the provinces (Parent "中国"); Level 2: the cities of the province named in Parent
        s.on("/api/GetAreas", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : db.whereAll("areas", "Level", r.param("Level"), "Parent", r.param("Parent"))) {
                out.add(obj("MapInfoID", a.get("MapInfoID"), "OBJ_NAME", a.get("OBJ_NAME")));
            }
            return out;
        });
    }
}
