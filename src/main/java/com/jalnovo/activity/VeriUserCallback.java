/*
 * Network callback for code login: a successful response's body string goes to the login activity
 * for parsing, and any HTTP failure goes to its failure handler instead.
 */
package com.jalnovo.activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 验证码登录的网络回调
 */
class VeriUserCallback extends RequestCallBack<String> {
    private NewLoginAct act;

    VeriUserCallback(NewLoginAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        act.parseLoginResult(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        act.onLoginFailed();
    }
}
