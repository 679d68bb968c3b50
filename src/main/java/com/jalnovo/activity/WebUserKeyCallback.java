/*
 * Network callback for the user key requested at web-page startup: a non-empty response is parsed
 * into a token and saved through the database manager, and then, on success or failure, the
 * welcome activity is told the key step is done so startup continues.
 */
package com.jalnovo.activity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnovo.bean.TokenKeyBean;
import com.jalnovo.manager.DBManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 网页启动时请求用户key的网络回调: 保存key后继续, 失败也继续
 */
class WebUserKeyCallback extends RequestCallBack<String> {
    private WelcomeByWebPageAct act;

    WebUserKeyCallback(WelcomeByWebPageAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // A null or empty body skips parsing; the activity is still told to proceed below.
        if (!TextUtils.isEmpty(responseInfo.result)) {
            TokenKeyBean token = new Gson().fromJson(responseInfo.result, TokenKeyBean.class);
            if (token != null) {
                DBManager.newInstance().saveRequestToken2Server(token);
            }
        }
        act.onUserKeyReady();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        act.onUserKeyReady();
    }
}
