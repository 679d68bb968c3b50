// Stand-in for the Sina Weibo SDK (sign-in through the Weibo app, not rebuilt): the token in Weibo's
// sign-in answer (uid, access_token, ...), kept whole, as UsersAPI answers from it.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final Bundle values;

    private Oauth2AccessToken(Bundle values) {
        this.values = values;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return values == null ? null : new Oauth2AccessToken(new Bundle(values));
    }

    public String getUid() {
        return values.getString("uid");
    }

    public Bundle getValues() {
        return values;
    }
}
