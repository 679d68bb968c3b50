// Stand-in for the Sina Weibo open API's users/show (not rebuilt): answers, on the main thread, the
// user of the token it was given, as JSON built from the token's sign-in answer (id and screen_name,
// profile_image_url, location, gender where present); a uid other than the token's is an error.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !String.valueOf(uid).equals(token.getUid())) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":\"21332\"}"));
                    return;
                }
                try {
                    Bundle values = token.getValues();
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    for (String key : new String[]{"screen_name", "profile_image_url", "location", "gender"}) {
                        if (values.getString(key) != null) {
                            user.put(key, values.getString(key));
                        }
                    }
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
