// Stand-in for the Sina Weibo SDK (share through the Weibo app, which is not here). Weibo counts as
// installed; sendRequest accepts the request and answers true. Weibo's answer comes back as a new
// intent to the sharing activity: handleWeiboResponse reads the extras wb_errCode (int,
// WBConstants.ErrorCode; without it the intent is not Weibo's: false), wb_errMsg and wb_transaction.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public class IWeiboShareAPI {
    IWeiboShareAPI() {
    }

    public boolean registerApp() {
        return true;
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    public boolean sendRequest(Activity activity, BaseRequest request) {
        return true;
    }

    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra("wb_errCode")) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("wb_errCode", 0);
        response.errMsg = intent.getStringExtra("wb_errMsg");
        response.transaction = intent.getStringExtra("wb_transaction");
        handler.onResponse(response);
        return true;
    }
}
