// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served), the app's customised copy: told when the
// page scrolls back towards its top (onScrollUp) or on towards its end (onScrollDown).
package com.github.lzyzsd.jsbridge;

public interface OnScrollListener {
    void onScrollUp(BridgeWebView webView, int l, int t, int oldl, int oldt);

    void onScrollDown(BridgeWebView webView, int l, int t, int oldl, int oldt);
}
