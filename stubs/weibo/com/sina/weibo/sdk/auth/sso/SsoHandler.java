// Stand-in for the Sina Weibo SDK (sign-in through the Weibo app, which is not here). authorize keeps
// the listener; Weibo's answer comes back to the activity's onActivityResult with request code 32973,
// which authorizeCallBack reads: RESULT_OK with a string extra "error": onWeiboException; RESULT_OK:
// onComplete with the extras (uid, access_token, expires_in, and for UsersAPI.show screen_name,
// profile_image_url, location, gender); otherwise onCancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != 32973 || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("error") != null) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
