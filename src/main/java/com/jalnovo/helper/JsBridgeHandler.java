/*
 * Dispatches web page calls that arrive through the JS bridge. Each call's JSON is parsed into a
 * request whose name picks the action: the top bar info is passed back to the activity as JSON, or
 * a like callback fires. Names it does not match are ignored, and the bridge callback function is
 * never invoked.
 */
package com.jalnovo.helper;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.jalnovo.activity.WebBrowserAct;
import com.jalnovo.bean.js.JSRequestBean;

/**
 * 网页通过"jsHandler"调用本地: JSRequestBean的name为要做的事, data为它的参数
 */
public class JsBridgeHandler implements BridgeHandler {
    private WebBrowserAct activity;
    private DataCallback callback;

    public JsBridgeHandler(WebBrowserAct activity) {
        this.activity = activity;
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Gson gson = new Gson();
        JSRequestBean request = gson.fromJson(data, JSRequestBean.class);
        if ("setTopBarInfo".equals(request.name)) {
            activity.setTopBarInfo(gson.toJson(request.data));
        } else if ("onLiked".equals(request.name)) {
            // callback starts null and is only set through setCallback, so it must be set before
            // the page reports a like.
            callback.onLiked();
        } else if ("onLikeCanceled".equals(request.name)) {
            callback.onLikeCanceled();
        }
    }
}
