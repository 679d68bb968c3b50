/*
 * Hosts the sign-in, register, password-recovery and profile-completion fragments in one
 * container, choosing the first one from an intent extra. Each go2 method reuses the fragment the
 * manager already holds under its tag or creates a new one. It then replaces the container's
 * content with that fragment and records the step on the back stack under the same tag.
 * onBackPressed reads the back stack depth to decide between stepping back and closing the
 * activity.
 */
package com.jalnovo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.fragment.my.FillInfoFrag;
import com.jalnovo.fragment.my.FindPasswordFrag;
import com.jalnovo.fragment.my.RegisterFrag;
import com.jalnovo.fragment.my.SignInFrag;

// 登录注册界面

public class LoginAct extends BaseActvity {

    /**
     * Set in initView, so the go2 methods must not run before initView has.
     */
    private FragmentManager fragManager;

    public static final String LOGININ_FRAG = "SignInFrag";

    public static final String REGISTER_FRAG = "RegisterFrag";

    public static final String FIND_PASSWORD_FRAG = "FindPasswordFrag";

    public static final String FILL_INFO_FRAG = "FillInfoFrag";

    public static final String KEY_GO2TAG = "go2tag";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        fragManager = getSupportFragmentManager();
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // The extra picks the starting fragment; a missing intent, a missing extra or any other
        // value falls through to sign-in.
        if (intent != null && FILL_INFO_FRAG.equals(intent.getStringExtra(KEY_GO2TAG))) {
            go2FillInfo(null);
        } else if (intent != null && FIND_PASSWORD_FRAG.equals(intent.getStringExtra(KEY_GO2TAG))) {
            go2FindPassword();
        } else {
            go2SignIn();
        }
    }

    public void go2SignIn() {
        // Looking up by tag returns an instance the manager still holds, such as one sitting in
        // the back stack, instead of building a second copy.
        Fragment fragment = fragManager.findFragmentByTag(LOGININ_FRAG);
        if (fragment == null) {
            fragment = new SignInFrag();
        }

        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.act_login_frag, fragment, LOGININ_FRAG);
        // Every screen is pushed, the first one included, so the initial screen is itself one back
        // stack entry.
        ft.addToBackStack(LOGININ_FRAG);
        ft.commit();
    }

    public void go2Register() {
        Fragment fragment = fragManager.findFragmentByTag(REGISTER_FRAG);
        if (fragment == null) {
            fragment = new RegisterFrag();
        }

        FragmentTransaction ft = fragManager.beginTransaction();
        // Register and password recovery fade in and out; sign-in and profile completion switch
        // without an animation.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.act_login_frag, fragment, REGISTER_FRAG);
        ft.addToBackStack(REGISTER_FRAG);
        ft.commit();
    }

    public void go2FindPassword() {
        Fragment fragment = fragManager.findFragmentByTag(FIND_PASSWORD_FRAG);
        if (fragment == null) {
            fragment = new FindPasswordFrag();
        }

        FragmentTransaction ft = fragManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.act_login_frag, fragment, FIND_PASSWORD_FRAG);
        ft.addToBackStack(FIND_PASSWORD_FRAG);
        ft.commit();
    }

    /**
     * 跳到完善信息界面，查看{@link FillInfoFrag }<br>
     *
     * @param bundle 传给完善信息界面的参数，可为null
     */
    public void go2FillInfo(Bundle bundle) {
        Fragment fragment = fragManager.findFragmentByTag(FILL_INFO_FRAG);
        if (fragment == null) {
            fragment = new FillInfoFrag();
        }

        // A null bundle leaves whatever arguments the fragment already has untouched.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.act_login_frag, fragment, FILL_INFO_FRAG);
        ft.addToBackStack(FILL_INFO_FRAG);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // With one entry only the first screen is showing and popping it would empty the
        // container, so the activity finishes instead; with two or more, popping returns to the
        // previous screen.
        if (fragManager.getBackStackEntryCount() >= 2) {
            fragManager.popBackStack();
        } else {
            finish();
        }
    }

}
