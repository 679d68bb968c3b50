// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served): a WebView whose page's JavaScript and
// the app call each other's named handlers, in the app's customised form (a scroll listener).
// The page's JavaScript is not run here (Robolectric's WebView neither fetches pages nor runs scripts):
// registerHandler keeps the app's handlers by name, and a test calls one as the page would through
// getHandler(name).handler(data, callback). callHandler (the app calling the page) reaches no page: it is
// answered with nothing.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private OnScrollListener scrollListener;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** The handler the page calls by this name (the test hook). */
    public BridgeHandler getHandler(String handlerName) {
        return handlers.get(handlerName);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            if (t < oldt) {
                scrollListener.onScrollUp(this, l, t, oldl, oldt);
            } else if (t > oldt) {
                scrollListener.onScrollDown(this, l, t, oldl, oldt);
            }
        }
    }
}
