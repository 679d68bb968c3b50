// Stand-in for the app's backend: user paths (request keys, points, log-in, register, password, profile)
// and the WeChat OAuth paths that the app calls on WeChat's API host.
package com.jalnovo.server;

import com.google.gson.JsonObject;

import java.util.Random;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class UserApi {

    /** Points per UpdateUserSorce Type: 1 daily login, 2 share. */
    static final int LOGIN_POINTS = 5, SHARE_POINTS = 10;

    /** The users' field holding the third-party account, per LoginType (2 QQ, 3 Weibo, 4 WeChat). */
    static final String[] OPEN_ID = {null, null, "QQOpenID", "WeiboUID", "WeChatOpenID"};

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
            int score = "2".equals(r.param("Type")) ? score(db, user, SHARE_POINTS, "分享") : score(db, user, LOGIN_POINTS, "登录");
            return obj("Flag", 1, "Score", String.valueOf(score));
        });

        // the points AccountID earned or spent (table scoreRecords), newest first
        s.on("/api/GetUserScoreRecordList", r -> sort(db.where("scoreRecords", "AccountID", r.param("AccountID")), "ScoreRecordID", true));

        // LoginType 1: phone and MD5 password (hex, compared in either case); 2-4: the third-party
        // account, whose first log-in opens an account; Flag 1 and the user in Detail
        s.on("/api/LoginUser", r -> {
            int type = r.intParam("LoginType", 1);
            JsonObject user;
            if (type == 1) {
                user = db.find("users", "Mobil", r.param("AccountName"));
                if (user == null || !user.get("Password").getAsString().equalsIgnoreCase(r.param("Password"))) return obj("Flag", 0, "Detail", "");
            } else {
                user = db.find("users", OPEN_ID[type], r.param("AccountName"));
                if (user == null) user = newUser(db, OPEN_ID[type], r.param("AccountName"));
            }
            JsonObject detail = user.deepCopy();
            detail.remove("Password");
            return obj("Flag", 1, "Detail", detail);
        });

        // the fields sent are stored ("null": not sent); Flag 0 = stored
        s.on("/api/BindUserInfo", r -> {
            JsonObject user = db.find("users", "AccountID", r.param("AccountID"));
            if (user == null) return obj("Flag", 1);
            for (String field : new String[]{"Nickname", "Mobil", "QQ", "IconPath", "Gender", "BirthDay", "Address"}) {
                String v = r.param(field);
                if (v != null && !"null".equals(v)) set(user, field, v);
            }
            return obj("Flag", 0);
        });

        // the SMS code sent to a phone, kept per phone in table valiCodes; the app checks it itself
        s.on("/api/GetValiCode", r -> {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            JsonObject row = db.find("valiCodes", "Mobil", r.param("Mobil"));
            if (row == null) db.insert("valiCodes", "ValiCodeID", obj("Mobil", r.param("Mobil"), "Code", code));
            else set(row, "Code", code);
            return obj("Flag", "0", "Code", code);
        });

        // log-in by phone and SMS code (LoginType 1): Flag "-1" when the code is not the one sent to the phone;
        // else Flag "1", Code "1" for an account of that phone or "0" for one opened now, the user in Detail
        s.on("/api/VeriUser", r -> {
            JsonObject sent = db.find("valiCodes", "Mobil", r.param("AccountName"));
            if (sent == null || !Store.is(sent, "Code", r.param("VeriCode"))) return obj("Flag", "-1", "Code", "", "Detail", "");
            JsonObject user = db.find("users", "Mobil", r.param("AccountName"));
            String code = user == null ? "0" : "1";
            if (user == null) user = newUser(db, "Mobil", r.param("AccountName"));
            JsonObject detail = user.deepCopy();
            detail.remove("Password");
            return obj("Flag", "1", "Code", code, "Detail", detail);
        });

        // Flag 0 and the new AccountID in Code; Flag 1: the phone has an account
        s.on("/api/RegUser", r -> {
            if (db.find("users", "Mobil", r.param("AccountName")) != null) return obj("Flag", 1);
            JsonObject user = newUser(db, "Mobil", r.param("AccountName"));
            set(user, "Password", r.param("Password"));
            return obj("Flag", 0, "Code", user.get("AccountID").getAsString());
        });

        s.on("/api/IsUserExist", r -> obj("Flag", db.find("users", "Mobil", r.param("AccountName")) == null ? -1 : 1));

        s.on("/api/ResetUserPassword", r -> {
            JsonObject user = db.find("users", "Mobil", r.param("AccountName"));
            if (user == null) return obj("Flag", -1);
            set(user, "Password", r.param("Password"));
            return obj("Flag", 1);
        });

        // Flag 0 bound; -1 no such account, or the phone belongs to another one
        s.on("/api/BindUserMobi", r -> {
            JsonObject user = db.find("users", "AccountID", r.param("AccountID"));
            JsonObject owner = db.find("users", "Mobil", r.param("Mobile"));
            if (user == null || owner != null && owner != user) return obj("Flag", -1);
            set(user, "Mobil", r.param("Mobile"));
            return obj("Flag", 0);
        });

        // the avatar (the body holds the image): kept in table userFaces; answers its URL as plain text
        s.on("/UploadUserFace/Upload", r -> {
            JsonObject face = db.insert("userFaces", "UserFaceID", obj("ObjectID", r.param("ObjectID"), "Size", r.body.length()));
            return "http://img.example/user/face/" + face.get("UserFaceID").getAsString() + r.param("Type");
        });

        // WeChat (api.weixin.qq.com): the sign-in code of a WeChat user (table wechatUsers) for a token
        s.on("/sns/oauth2/access_token", r -> {
            JsonObject wx = db.find("wechatUsers", "code", r.param("code"));
            if (wx == null) return obj("errcode", 40029, "errmsg", "invalid code");
            set(wx, "access_token", String.format("%016x", RANDOM.nextLong()));
            return obj("access_token", wx.get("access_token"), "expires_in", 7200, "refresh_token", "r" + wx.get("access_token").getAsString(),
                    "openid", wx.get("openid"), "scope", "snsapi_userinfo");
        });

        s.on("/sns/userinfo", r -> {
            JsonObject wx = db.find("wechatUsers", "access_token", r.param("access_token"));
            if (wx == null || !Store.is(wx, "openid", r.param("openid"))) return obj("errcode", 40003, "errmsg", "invalid openid");
            JsonObject info = wx.deepCopy();
            info.remove("code");
            info.remove("access_token");
            return info;
        });
    }

    /** A new account, found by field = value. */
    static JsonObject newUser(Store db, String field, String value) {
        JsonObject user = obj("Nickname", "", "Mobil", "", "Password", "", "Score", 0, "Gender", "", "IconPath", "", "Email", "",
                "BirthDay", "", "Address", "", "QQ", "");
        return db.insert("users", "AccountID", set(user, field, value));
    }

    /** Adds points (negative: spends them) to the user's Score and records it with its reason; returns the new Score. */
    static int score(Store db, JsonObject user, int points, String reason) {
        int score = user.get("Score").getAsInt() + points;
        set(user, "Score", score);
        db.insert("scoreRecords", "ScoreRecordID", obj("AccountID", user.get("AccountID").getAsString(), "ConsumeScore", points,
                "ScoreTypeName", reason, "CreateTime", CircleApi.now()));
        return score;
    }
}
