// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served): the library's WebViewClient, which there
// handles the page's bridge messages. The page's JavaScript is not run here (see BridgeWebView), so no
// message comes and this client adds nothing to WebViewClient.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
