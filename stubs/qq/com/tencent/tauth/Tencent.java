// Stand-in for the Tencent QQ open SDK (sign-in and share through the QQ app, which is not here).
// shareToQQ, shareToQzone and login keep a copy of their parameters in Tencent.sentRequests (tests
// read and clear it), with qq_action = "shareToQQ", "shareToQzone" or "login" (and scope for login).
// QQ's answer comes back to the activity's onActivityResult (request codes 10103 QQ share, 10104
// QZone share, 11101 login), where onActivityResultData (or onActivityResult, for the listener of
// the instance's last call) reads it: RESULT_CANCELED or no data: onCancel; an int extra
// qq_errorCode (with qq_errorMessage): onError; else onComplete with the JSONObject
// in the string extra qq_response (none: {}). For login it holds openid, access_token, expires_in
// and what UserInfo answers for that openid (nickname, gender, province, city, figureurl_qq_2).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tencent {
    public static final List<Bundle> sentRequests = new ArrayList<Bundle>();
    /** QQ's sign-in answers by openid. */
    private static final Map<String, JSONObject> signInAnswers = new HashMap<String, JSONObject>();

    private final QQToken token = new QQToken();
    private IUiListener listener;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        this.listener = listener;
        record("shareToQQ", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        this.listener = listener;
        record("shareToQzone", params);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        this.listener = listener;
        Bundle params = new Bundle();
        params.putString("scope", scope);
        record("login", params);
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }

    public static JSONObject signInAnswer(String openId) {
        return signInAnswers.get(openId);
    }

    private static void record(String action, Bundle params) {
        Bundle request = new Bundle(params);
        request.putString("qq_action", action);
        sentRequests.add(request);
    }

    /** The answer to this instance's last share or login, for the listener given with it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResultData(requestCode, resultCode, data, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("qq_errorCode")) {
            listener.onError(new UiError(data.getStringExtra("qq_errorMessage")));
        } else {
            String response = data.getStringExtra("qq_response");
            try {
                JSONObject answer = new JSONObject(response == null ? "{}" : response);
                if (answer.has("openid")) {
                    signInAnswers.put(answer.getString("openid"), answer);
                }
                listener.onComplete(answer);
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
            }
        }
        return true;
    }
}
