/*
 * Network callback for a verification-code request: it hands the raw response and the phone number
 * it was created with to the login activity.
 */
package com.jalnovo.activity;

import com.jalnovo.manager.HttpManager;

/**
 * 获取验证码的网络回调
 */
class VeriCodeCallback implements HttpManager.JsonResult {
    private NewLoginAct act;
    private String phone;

    VeriCodeCallback(NewLoginAct act, String phone) {
        this.act = act;
        this.phone = phone;
    }

    @Override
    public void onSuccess(String result) {
        act.handleCodeResponse(result, phone);
    }
}
