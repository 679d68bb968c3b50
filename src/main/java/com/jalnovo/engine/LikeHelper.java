/*
 * Shows and toggles a favorite state using the button's selected flag as the local record.
 * loadLikeStatus asks the server and sets the flag. toggleLike reads the flag to decide between
 * removing and adding, then flips the flag only when the server confirms. For toggleLike to choose
 * the right request, loadLikeStatus must have set the flag first.
 */
package com.jalnovo.engine;

import android.view.View;

import com.google.gson.Gson;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.helper.DataCallback;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 详情页的喜欢按钮: 当前用户是否收藏了该对象(选中状态), 点击时收藏或取消收藏
 */
public class LikeHelper {

    /**
     * 按当前用户是否收藏了类型为type的对象id, 设置按钮的选中状态; 未登录时不选中
     */
    public static void loadLikeStatus(final View button, int id, int type) {
        // The button is cleared first, so a logged-out user sees it unselected and no earlier
        // state lingers while the request is pending.
        button.setSelected(false);
        User user = DBManager.getInstance().getCurrentUser();
        if (user != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("collectType", type);
            params.put("ObjectID", id);
            params.put("AccountID", user.getAccountID());
            HttpManager.post("http://service.mobileapp.example/api/GetUserCollectionInfoIsExist", params,
                    new HttpManager.JsonResult() {
                        @Override
                        public void onSuccess(String result) {
                            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
                            // The button is selected only when the response parses and Flag equals
                            // 1. Any other response leaves it cleared.
                            button.setSelected(bean != null && bean.Flag == 1);
                        }
                    });
        }
    }

    /**
     * 未登录时去登录; 否则按钮选中时取消收藏, 未选中时收藏, 成功后切换按钮状态并通知callback(可为null)
     */
    public static void toggleLike(BaseActvity activity, int type, int id, final DataCallback callback, final View button) {
        User user = DBManager.getInstance().getCurrentUser();
        if (user == null) {
            // With no stored user, this opens the login page for a result and sends no request.
            SkipPageManager.go2LoginActByUserSignInFrgForResult(activity);
            return;
        }
        // The button's current selected state is the only record of whether the object is liked,
        // so a stale state sends the opposite request.
        final boolean liked = button.isSelected();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Object", type);
        params.put("Type", "C");
        params.put("ObjectID", id);
        params.put("AccountID", user.getAccountID());
        // A selected button calls the remove endpoint, and an unselected one calls the add
        // endpoint. The params are the same either way.
        String url = liked ? "http://service.mobileapp.example/api/RemoveObjectCollection"
                : "http://service.mobileapp.example/api/UpdateObjectLevel";
        HttpManager.post(url, params, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String result) {
                ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
                // On failure or a Flag other than 1, the button stays as it was and the callback
                // is not called.
                if (bean != null && bean.Flag == 1) {
                    button.setSelected(!liked);
                    if (callback != null) {
                        if (liked) {
                            callback.onLikeCanceled();
                        } else {
                            callback.onLiked();
                        }
                    }
                }
            }
        });
    }
}
