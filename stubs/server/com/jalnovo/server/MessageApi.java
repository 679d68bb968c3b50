// Stand-in for the app's backend: the message centre. Its kinds (Type): 2 follows and likes, 4 system notices,
// 8 replies, 16 fans, 32 important notices. A kind counts as read up to the time of the user's last
// UpdateUserReaded for it (table messageReads); what came after is unread.
package com.jalnovo.server;

import com.google.gson.JsonObject;

import java.util.List;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.set;

public class MessageApi {

    public static void register(BackendServer s) {
        Store db = s.store;

        // NoticeCount: others' likes on my topics and new followers; ReplyCount: others' replies to me or on my
        // topics; SystemCount and ImpMessageCount: the system notices, each read as its own kind
        s.on("/api/AppMessage/GetUserNotReadCount", r -> {
            String me = r.param("AccountID");
            List<JsonObject> notices = db.filter("favourables", f -> Store.is(f, "OperateAccountID", me) && !Store.is(f, "AccountID", me));
            notices.addAll(db.where("userFollows", "AttentedAccountID", me));
            List<JsonObject> replies = db.filter("replies", re -> {
                JsonObject t = db.find("topics", "CommentInfoID", re.get("CommentInfoID").getAsString());
                return !Store.is(re, "AccountID", me) && (Store.is(re, "ReplyAccountID", me) || t != null && Store.is(t, "AccountID", me));
            });
            return obj("NoticeCount", unread(db, notices, me, 2), "ReplyCount", unread(db, replies, me, 8),
                    "SystemCount", unread(db, db.table("systemNotices"), me, 4), "ImpMessageCount", unread(db, db.table("systemNotices"), me, 32));
        });

        s.on("/api/AppMessage/UpdateUserReaded", r -> {
            List<JsonObject> reads = db.whereAll("messageReads", "AccountID", r.param("AccountID"), "Type", r.param("Type"));
            JsonObject read = reads.isEmpty() ? db.insert("messageReads", "MessageReadID",
                    obj("AccountID", r.param("AccountID"), "Type", r.param("Type"))) : reads.get(0);
            set(read, "ReadTime", CircleApi.now());
            return obj("Flag", 1);
        });
    }

    /** How many of the rows came after the user last read the kind. */
    static int unread(Store db, List<JsonObject> rows, String me, int type) {
        List<JsonObject> reads = db.whereAll("messageReads", "AccountID", me, "Type", type);
        JsonObject read = reads.isEmpty() ? null : reads.get(0);
        int count = 0;
        for (JsonObject row : rows) {
            if (read == null || row.get("CreateTime").getAsString().compareTo(read.get("ReadTime").getAsString()) > 0) count++;
        }
        return count;
    }
}
