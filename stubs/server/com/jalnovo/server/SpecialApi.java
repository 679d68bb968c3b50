// Stand-in for the app's backend: special detail paths (native floors, the web page, its share texts).
package com.jalnovo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.sort;

public class SpecialApi {

    /** The picture field of an object, per type code (as CircleApi.OBJECTS). */
    static final String[] IMAGE = {null, "ImagePath", "FilmImagePath", "ActorImagePath", "SpecialImagePath", "HotelAttractionImagePath", null, "ImagePath"};

    public static void register(BackendServer s) {
        Store db = s.store;

        // the special with its floors (specialFloors, in Sort order), each floor's objects joined from their tables
        s.on("/api/GetSpecialInfoDetail", r -> {
            JsonObject special = db.find("specials", "SpecialInfoID", r.param("id"));
            if (special == null) return obj();
            List<JsonObject> floors = new ArrayList<>();
            for (JsonObject f : floors(db, special)) {
                JsonArray objects = new JsonArray();
                for (JsonObject o : objects(db, f)) {
                    objects.add(obj("ObjectID", o.get("ObjectID"), "ObjectImagePath", o.get("ObjectImagePath"), "ObjectName", o.get("ObjectName")));
                }
                floors.add(obj("FloorDescription", f.get("FloorDescription"), "FloorFilmImagePaths", f.get("FloorFilmImagePaths"),
                        "FloorObjects", objects));
            }
            return obj("GetSpecialInfoDetail", special, "FloorDetails", floors);
        });

        s.on("/api/GetObjectSpecialInfo", r -> {
            JsonObject special = db.find("specials", "SpecialInfoID", r.param("id"));
            return special == null ? obj() : obj("SpecialInfoID", special.get("SpecialInfoID"), "Title", special.get("SpecialName"),
                    "Description", special.get("Description"), "ImgPath", special.get("SpecialImagePath"),
                    "CollCount", special.get("CollectionCount"), "ReplyCount", db.whereAll("topics", "ObjectType", 4, "ObjectID", r.param("id")).size());
        });

        // the page of a web special: its texts, and per floor its pictures and a movieseek://openobject link per object
        s.on("/share/SpecialWebDetail", r -> {
            JsonObject special = db.find("specials", "SpecialInfoID", r.param("SpecialInfoID"));
            if (special == null) return "<html><body></body></html>";
            StringBuilder html = page(special, "SpecialName", "SpecialImagePath", "Description");
            for (JsonObject f : floors(db, special)) {
                html.append("<h2>").append(text(f, "FloorDescription")).append("</h2>");
                for (JsonElement path : f.getAsJsonArray("FloorFilmImagePaths")) html.append("<img src=\"").append(path.getAsString()).append("\">");
                for (JsonObject o : objects(db, f)) {
                    html.append("<a href=\"movieseek://openobject?type=").append(f.get("ObjectType").getAsInt())
                            .append("&id=").append(o.get("ObjectID").getAsInt())
                            .append(o.has("Ver") ? "&Ver=" + o.get("Ver").getAsInt() : "").append("\"><img src=\"")
                            .append(text(o, "ObjectImagePath")).append("\">").append(text(o, "ObjectName")).append("</a>");
                }
            }
            return html.append("<p>").append(text(special, "TailDescription")).append("</p></body></html>").toString();
        });
    }

    static List<JsonObject> floors(Store db, JsonObject special) {
        return sort(db.where("specialFloors", "SpecialInfoID", special.get("SpecialInfoID").getAsString()), "Sort", false);
    }

    /** The objects of a floor: ObjectIDs of ObjectType, with id, picture, name and (commodities) page version Ver. */
    static List<JsonObject> objects(Store db, JsonObject floor) {
        int type = floor.get("ObjectType").getAsInt();
        String[] o = CircleApi.OBJECTS[type];
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : floor.getAsJsonArray("ObjectIDs")) {
            JsonObject row = db.find(o[0], o[1], id.getAsString());
            if (row == null) continue;
            JsonObject item = obj("ObjectID", row.get(o[1]), "ObjectImagePath", row.get(IMAGE[type]), "ObjectName", row.get(o[2]));
            if (type == 1) item.add("Ver", row.get(o[3]));
            out.add(item);
        }
        return out;
    }

    /** The head of a web page: the row's name as title and heading, its picture and its text; the body is left open. */
    static StringBuilder page(JsonObject row, String name, String image, String description) {
        return new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(text(row, name)).append("</title></head><body>")
                .append("<img src=\"").append(text(row, image)).append("\">")
                .append("<h1>").append(text(row, name)).append("</h1>")
                .append("<p>").append(text(row, description)).append("</p>");
    }

    static String text(JsonObject row, String field) {
        return row.get(field).getAsString().replace("&", "&amp;").replace("<", "&lt;");
    }
}
