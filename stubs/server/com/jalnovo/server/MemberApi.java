// Stand-in for the app's backend: a member's own pages: the user card (profile, follows, topics, favourites),
// messages (replies, likes and followers computed from the stored rows; system notices), feedback threads and
// points (prizes, raffle, exchange).
package com.jalnovo.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.jalnovo.server.Store.obj;
import static com.jalnovo.server.Store.page;
import static com.jalnovo.server.Store.set;
import static com.jalnovo.server.Store.sort;

public class MemberApi {

    /** Points one raffle takes. */
    static final int RAFFLE_POINTS = 20;

    private static final Random RANDOM = new Random();

    public static void register(BackendServer s) {
        Store db = s.store;

        // the card of UserID as AccountID sees it: followers, likes on the user's topics, followed by AccountID
        s.on("/api/GetUserInfoNew", r -> {
            JsonObject user = db.find("users", "AccountID", r.param("UserID"));
            if (user == null) return obj();
            String id = user.get("AccountID").getAsString();
            int likes = 0;
            for (JsonObject t : db.where("topics", "AccountID", id)) likes += db.where("favourables", "CommentInfoID", t.get("CommentInfoID").getAsString()).size();
            return obj("AccountID", id, "UserName", user.get("Nickname"), "IconPath", user.get("IconPath"), "Score", user.get("Score"),
                    "UserAttented", db.where("userFollows", "AttentedAccountID", id).size(), "FavourableCount", likes,
                    "IsAttent", db.whereAll("userFollows", "AccountID", r.param("AccountID"), "AttentedAccountID", id).isEmpty() ? 0 : 1);
        });

        // Code "1" followed; "0" no such user, or followed before
        s.on("/api/UserAttention", r -> {
            String me = r.param("AccountID"), id = r.param("AttentedAccountID");
            if (db.find("users", "AccountID", id) == null
                    || !db.whereAll("userFollows", "AccountID", me, "AttentedAccountID", id).isEmpty()) return obj("Code", "0");
            db.insert("userFollows", "UserFollowID", obj("AccountID", Integer.parseInt(me), "AttentedAccountID", Integer.parseInt(id),
                    "CreateTime", CircleApi.now()));
            return obj("Code", "1");
        });

        // the topics AccountID posted, newest first
        s.on("/api/GetUserCommentInfoListNew1", r -> CircleApi.topics(db,
                page(sort(db.where("topics", "AccountID", r.param("AccountID")), "CreateTime", true), r, 7), r.param("AccountID")));

        // what AccountID collected (of CollectType, when sent), newest first, joined with the object
        s.on("/api/GetUserCollectListNew", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : page(sort(db.filter("collections", row -> Store.is(row, "AccountID", r.param("AccountID"))
                    && ContentApi.chosen(row, r, "CollectType", "CollectType")), "CollectTime", true), r, 7)) {
                int type = c.get("CollectType").getAsInt();
                JsonObject o = ObjectApi.object(db, String.valueOf(type), c.get("ObjectID").getAsString());
                if (o == null) continue;
                String[] t = CircleApi.OBJECTS[type];
                out.add(obj("CollectType", type, "ObjectID", c.get("ObjectID"), "ObjectName", o.get(t[2]), "SmallImagePath", o.get(SpecialApi.IMAGE[type]),
                        "BigImagePath", o.has("BigImagePath") ? o.get("BigImagePath") : o.get(SpecialApi.IMAGE[type]), "ClickCount", o.get("ClickCount"),
                        "CollectionCount", o.get("CollectionCount"), "CollectTime", c.get("CollectTime"),
                        "SpecialStyleInfoID", t[3] == null ? 0 : o.get(t[3]).getAsInt(), "AccountID", c.get("AccountID")));
            }
            return out;
        });

        // others' replies on AccountID's topics or to AccountID, newest first
        s.on("/api/GetUserCommentInfoList", r -> {
            String me = r.param("AccountID");
            List<JsonObject> rows = db.filter("replies", re -> {
                JsonObject t = db.find("topics", "CommentInfoID", re.get("CommentInfoID").getAsString());
                return t != null && !Store.is(re, "AccountID", me) && (Store.is(re, "ReplyAccountID", me) || Store.is(t, "AccountID", me));
            });
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject re : page(sort(rows, "CreateTime", true), r, 6)) {
                JsonObject t = CircleApi.topic(db, db.find("topics", "CommentInfoID", re.get("CommentInfoID").getAsString()), me);
                JsonObject c = t.getAsJsonObject("GetCommentInfoList");
                JsonObject from = db.find("users", "AccountID", re.get("AccountID").getAsString());
                JsonObject to = db.find("users", "AccountID", re.get("ReplyAccountID").getAsString());
                out.add(obj("CommentInfoID", c.get("CommentInfoID"), "Title", c.get("Title"), "Content", c.get("Content"),
                        "ImagePath", image(t), "ObjectID", c.get("ObjectID"), "ObjectType", c.get("ObjectType"),
                        "ReplyContent", re.get("Content"), "ReplyTime", re.get("CreateTime"), "AccountID", from.get("AccountID"),
                        "AccountName", from.get("Nickname"), "IconPath", from.get("IconPath"), "ReplyAccountName", to == null ? null : to.get("Nickname")));
            }
            return out;
        });

        // AccountID's liked topics, the latest like first, each with its latest liker and the first three likers' names
        s.on("/api/GetUserFavourableNoticeList", r -> {
            String me = r.param("AccountID");
            List<JsonObject> rows = db.filter("topics", t -> Store.is(t, "AccountID", me) && !likes(db, t).isEmpty());
            rows.sort((a, b) -> likes(db, b).get(0).get("CreateTime").getAsString().compareTo(likes(db, a).get(0).get("CreateTime").getAsString()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : page(rows, r, 6)) {
                JsonObject t = CircleApi.topic(db, row, me);
                JsonObject c = t.getAsJsonObject("GetCommentInfoList");
                List<JsonObject> likers = new ArrayList<>();
                for (JsonObject f : likes(db, row)) likers.add(db.find("users", "AccountID", f.get("AccountID").getAsString()));
                JsonObject top = likers.get(0);
                out.add(obj("UserFavourableNoticeList", obj("CommentInfoID", c.get("CommentInfoID"), "CommentImagePath", image(t),
                        "Title", c.get("Title"), "Content", c.get("Content"), "ObjectID", c.get("ObjectID"), "ObjectType", c.get("ObjectType"),
                        "FavourableCount", likers.size(), "TopUser", top.get("Nickname"), "UserList", names(likers)),
                        "topUser", obj("AccountID", top.get("AccountID"), "AccountName", top.get("Nickname"), "IconPath", top.get("IconPath"),
                                "CreateTime", likes(db, row).get(0).get("CreateTime"))));
            }
            return out;
        });

        // AccountID's latest follower, the count and the first three followers' names
        s.on("/api/GetUserTop1AttentionNotice", r -> {
            List<JsonObject> follows = sort(db.where("userFollows", "AttentedAccountID", r.param("AccountID")), "CreateTime", true);
            if (follows.isEmpty()) return obj("UserCount", 0);
            List<JsonObject> fans = new ArrayList<>();
            for (JsonObject f : follows) fans.add(db.find("users", "AccountID", f.get("AccountID").getAsString()));
            return obj("AccountID", fans.get(0).get("AccountID"), "UserName", fans.get(0).get("Nickname"), "IconPath", fans.get(0).get("IconPath"),
                    "CreateTime", follows.get(0).get("CreateTime"), "UserCount", fans.size(), "Userlist", names(fans));
        });

        // the system notices, newest first; IsReaded 1 once user id has read one (table noticeReads)
        s.on("/api/GetUserReadSystemNoticeList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : page(sort(new ArrayList<>(db.table("systemNotices")), "CreateTime", true), r, 6)) {
                out.add(set(n.deepCopy(), "IsReaded", db.whereAll("noticeReads", "SystemNoticeInfoID", n.get("SystemNoticeInfoID").getAsString(),
                        "AccountID", r.param("id")).isEmpty() ? 0 : 1));
            }
            return out;
        });

        s.on("/api/SystemNoticeUserReaded", r -> {
            String id = r.param("SystemNoticeInfoID"), me = r.param("AccountID");
            if (db.find("systemNotices", "SystemNoticeInfoID", id) == null) return obj("Flag", 0);
            if (db.whereAll("noticeReads", "SystemNoticeInfoID", id, "AccountID", me).isEmpty()) {
                db.insert("noticeReads", "NoticeReadID", obj("SystemNoticeInfoID", Integer.parseInt(id), "AccountID", Integer.parseInt(me)));
            }
            return obj("Flag", 1);
        });

        // feedback threads (table suggestions); the reply is written by the staff into ReplyContent
        s.on("/api/SubmitUserSuggestInfo", r -> {
            String content = r.param("Content");
            if (content == null || content.trim().isEmpty() || db.find("users", "AccountID", r.param("AccountID")) == null) return obj("Flag", 0);
            db.insert("suggestions", "UserSuggestInfoID", obj("AccountID", r.param("AccountID"), "Title", "", "Content", content,
                    "CreateTime", CircleApi.now(), "IsEnd", "0", "IsReply", "0", "ReplyContent", "", "SystemReplyInfoID", "", "ReplyTime", ""));
            return obj("Flag", 1);
        });

        s.on("/api/GetUserSuggestInfoList", r -> lowerPage(sort(db.where("suggestions", "AccountID", r.param("ID")), "CreateTime", true), r));

        s.on("/api/GetUserSuggestInfoDetail", r -> {
            JsonObject row = db.find("suggestions", "UserSuggestInfoID", r.param("UserSuggestInfoID"));
            return row == null ? obj() : row;
        });

        // Type 1: the raffle's prizes; Type 2: the prizes to exchange, Score being their price
        s.on("/api/GetPrizeInfoList", r -> db.where("prizes", "Type", r.param("Type")));

        // Flag -1: fewer than RAFFLE_POINTS points; else they are taken and a prize drawn at random (Flag 1; 0: none to draw)
        s.on("/api/GetUserRaffle", r -> {
            JsonObject user = db.find("users", "AccountID", r.param("AccountID"));
            if (user == null || user.get("Score").getAsInt() < RAFFLE_POINTS) return obj("Flag", -1);
            UserApi.score(db, user, -RAFFLE_POINTS, "抽奖");
            List<JsonObject> prizes = db.where("prizes", "Type", 1);
            if (prizes.isEmpty()) return obj("Flag", 0);
            win(db, user, prizes.get(RANDOM.nextInt(prizes.size())));
            return obj("Flag", 1);
        });

        // Code "1" exchanged; "-1" too few points; "0" no such prize
        s.on("/api/ExchangePrize", r -> {
            JsonObject user = db.find("users", "AccountID", r.param("AccountID"));
            JsonObject prize = db.find("prizes", "PrizeInfoID", r.param("PrizeInfoID"));
            if (user == null || prize == null || !Store.is(prize, "Type", 2)) return obj("Code", "0");
            int score = user.get("Score").getAsInt(), price = prize.get("Score").getAsInt();
            if (score < price) return obj("Code", "-1");
            UserApi.score(db, user, -price, "兑换");
            win(db, user, prize);
            return obj("Code", "1");
        });

        // the prizes AccountID won or exchanged, newest first
        s.on("/api/GetUserPrizeInfoListByAccountID", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : lowerPage(sort(db.where("userPrizes", "AccountID", r.param("AccountID")), "UserPrizeID", true), r)) {
                out.add(db.find("prizes", "PrizeInfoID", w.get("PrizeInfoID").getAsString()));
            }
            return out;
        });
    }

    /** The likes of a topic, newest first. */
    static List<JsonObject> likes(Store db, JsonObject topic) {
        return sort(db.where("favourables", "CommentInfoID", topic.get("CommentInfoID").getAsString()), "CreateTime", true);
    }

    static void win(Store db, JsonObject user, JsonObject prize) {
        db.insert("userPrizes", "UserPrizeID", obj("AccountID", user.get("AccountID"), "PrizeInfoID", prize.get("PrizeInfoID"),
                "CreateTime", CircleApi.now()));
    }

    /** The first image of a topic as CircleApi.topic gives it, or null. */
    static String image(JsonObject topic) {
        return topic.get("ImageList").isJsonArray() && topic.getAsJsonArray("ImageList").size() > 0
                ? topic.getAsJsonArray("ImageList").get(0).getAsJsonObject().get("_ImgUrl").getAsString() : null;
    }

    /** The first three users' nicknames, as the app shows them before "followed you" / "liked you". */
    static String names(List<JsonObject> users) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < users.size() && i < 3; i++) b.append(i == 0 ? "" : "、").append(users.get(i).get("Nickname").getAsString());
        return b.toString();
    }

    /** A page as pageIndex (from 1) and pageSize, the lower-case names some paths take. */
    static List<JsonObject> lowerPage(List<JsonObject> rows, BackendServer.Request r) {
        int size = r.intParam("pageSize", 10), from = (r.intParam("pageIndex", 1) - 1) * size;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }
}
