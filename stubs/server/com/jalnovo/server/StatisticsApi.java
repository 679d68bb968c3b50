// Stand-in for the app's backend: the usage statistics that service.StatisticsService uploads.
package com.jalnovo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.set;

public class StatisticsApi {

    public static void register(BackendServer s) {
        Store db = s.store;

        // a StaticicsDateBean as JSON: each event of its ActionList is stored in table statisticsEvents with
        // the sender's UserID and UserMachID
        s.on("/api/AddStatisticsData", r -> {
            JsonObject data = new JsonParser().parse(r.body).getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("ActionList")) {
                db.insert("statisticsEvents", "StatisticsEventID",
                        set(e.getAsJsonObject(), "UserID", data.get("UserID"), "UserMachID", data.get("UserMachID")));
            }
            return obj("Flag", 1);
        });
    }
}
