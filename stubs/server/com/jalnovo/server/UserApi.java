// Stand-in for the app's backend: user paths (request keys, points).
package com.jalnovo.server;

import com.google.gson.JsonObject;

import java.util.Random;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.set;

public class UserApi {

    /** Points per UpdateUserSorce Type: 1 daily login, 2 share. */
    static final int LOGIN_POINTS = 5, SHARE_POINTS = 10;

    private static final Random RANDOM = new Random();

    public static void register(BackendServer s) {
        Store db = s.store;

        // one key per MachineNo, kept in table userKeys; VerifyKey is the app's 8-byte DES key
        s.on("/api/GetUserKey", r -> {
            JsonObject key = db.find("userKeys", "MachineNo", r.param("MachineNo"));
            if (key == null) {
                key = db.insert("userKeys", "VerifyID", obj("MachineNo", r.param("MachineNo"),
                        "TimeInterval", 5, "VerifyKey", String.format("%08x", RANDOM.nextInt())));
            }
            return set(key, "CurTime", System.currentTimeMillis()); // ms: the app adds elapsed millis to it
        });

        s.on("/api/UpdateUserSorce", r -> {
            JsonObject user = db.find("users", "AccountID", r.param("AccountID"));
            if (user == null) return obj("Flag", 0);
            int score = user.get("Score").getAsInt() + ("2".equals(r.param("Type")) ? SHARE_POINTS : LOGIN_POINTS);
            set(user, "Score", score);
            return obj("Flag", 1, "Score", String.valueOf(score));
        });
    }
}
