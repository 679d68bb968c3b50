// Stand-in for the Sina Weibo SDK (sign-in through the Weibo app, not rebuilt): what the app asks
// Weibo to authorise.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
