/*
 * Posts point updates for the stored current user. A Type of "1" marks a login and "2" marks a
 * share. Every public method other than refreshState delegates to initialize. When no user is
 * stored, nothing is sent, and the response is never read because the callback is null.
 */
package com.jalnovo.engine;

import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新当前用户的积分
 */
public class AppInitializer {

    /**
     * With no current user, this returns without sending anything.
     */
    public static void initialize() {
        User currentUser = DBManager.newInstance().getCurrentUser();
        if (currentUser != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("AccountID", currentUser.getAccountID());
            params.put("Type", "1");// 1 登录
            // The null callback means the result and any failure are ignored.
            HttpManager.sendPostRequest("http://service.app.example/api/UpdateUserSorce", params, null);
        }
    }

    /**
     * 分享成功后给当前用户加积分
     */
    public static void refreshState() {
        User currentUser = DBManager.newInstance().getCurrentUser();
        if (currentUser != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("AccountID", currentUser.getAccountID());
            params.put("Type", "2");// 2 分享
            // This matches initialize except that it sends Type "2".
            HttpManager.sendPostRequest("http://service.app.example/api/UpdateUserSorce", params, null);
        }
    }

    /**
     * 关注了一个用户之后, 更新当前用户的积分(同initialize)
     */
    public static void refreshAttention() {
        initialize();
    }

    public static void notifyUserAttended() {
        initialize();
    }

    public static void syncAttentions() {
        initialize();
    }

    /**
     * 登录后更新当前用户的积分
     */
    public static void refresh() {
        initialize();
    }
}
