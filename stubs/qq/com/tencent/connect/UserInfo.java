// Stand-in for the Tencent QQ open API's get_user_info (not rebuilt): answers, on the main thread, the
// user of the token it was given, from the sign-in answer that QQ gave for that openid (ret 0 and
// nickname, gender, province, city, figureurl_qq_2 where present); an openid that did
// not sign in, or another access token, is an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = Tencent.signInAnswer(token.getOpenId());
                if (answer == null || !answer.optString("access_token").equals(token.getAccessToken())) {
                    listener.onError(new UiError("access token check failed"));
                    return;
                }
                try {
                    JSONObject user = new JSONObject().put("ret", 0);
                    for (String key : new String[]{"nickname", "gender", "province", "city", "figureurl_qq_2"}) {
                        if (answer.has(key)) {
                            user.put(key, answer.get(key));
                        }
                    }
                    listener.onComplete(user);
                } catch (JSONException e) {
                    listener.onError(new UiError(e.getMessage()));
                }
            }
        });
    }
}
