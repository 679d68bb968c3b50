/*
 * Hosts the login flow as fragments in one container and opens sign-in, fill-info or find-password
 * according to the go2tag extra. Each show method reuses the fragment already registered under its
 * tag or creates one, hands it with that tag to a transaction for the act_login_frag container,
 * and adds a back-stack entry under the same name. onBackPressed finishes the activity when the
 * fragment manager's count, kept as backStackEntryCount, is below 2, and otherwise passes the
 * press to the fragment manager. myType holds the MYTYPE extra for fragments to read through
 * getMyType.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jalnovo.R;
import com.jalnovo.base.BaseActivity;
import com.jalnovo.fragment.login.FillInfoFrag;
import com.jalnovo.fragment.login.FindPasswordFrag;
import com.jalnovo.fragment.login.SignInFrag;

/**
 * 登录页面
 */
public class LoginAct extends BaseActivity {

	private FragmentManager fragmentManager;

	private String tag;
	/** 启动时传入的 MYTYPE 参数 */
	private String myType = null;

	public void showFillInfo(Bundle bundle) {
		// Looking up by tag first avoids a second instance when the page is shown again; a null
		// bundle leaves the fragment's arguments as they were.
		Fragment fragment = fragmentManager.findFragmentByTag("FillInfoFrag");
		if (fragment == null) {
			fragment = new FillInfoFrag();
		}
		if (bundle != null) {
			fragment.setArguments(bundle);
		}

		FragmentTransaction transaction = fragmentManager
				.a();
		transaction.b(R.id.act_login_frag, fragment, "FillInfoFrag");
		transaction.addToBackStack("FillInfoFrag");
		transaction.a();
	}

	public void setMyType(String myType) {
		this.myType = myType;
	}

	public String getMyType() {
		return myType;
	}

	public void showSignIn() {
		Fragment fragment = fragmentManager.findFragmentByTag("SignInFrag");
		if (fragment == null) {
			fragment = new SignInFrag();
		}
		FragmentTransaction transaction = fragmentManager
				.a();

		transaction.b(R.id.act_login_frag, fragment, "SignInFrag");
		transaction.addToBackStack("SignInFrag");
		transaction.a();
	}

	public void showFindPassword() {
		Fragment fragment = fragmentManager.findFragmentByTag("FindPasswordFrag");
		if (fragment == null) {
			fragment = new FindPasswordFrag();
		}

		FragmentTransaction transaction = fragmentManager
				.a();
		// Find-password is the only page that sets fade animations for its transaction.
		transaction.setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out);
		transaction
				.b(R.id.act_login_frag, fragment, "FindPasswordFrag");
		transaction.addToBackStack("FindPasswordFrag");
		transaction.a();
	}

	@Override
	public void finish() {
		super.finish();
		// tag is empty only when initData fell back to sign-in, so only that start uses the
		// slide-out-to-bottom exit.
		if (TextUtils.isEmpty(tag)) {
			overridePendingTransition(-1,
					R.anim.base_slide_bottom_out);
		}
	}

	@Override
	public void onBackPressed() {
		int backStackEntryCount = fragmentManager.e();
		// With fewer than two, for example when only the first page has been shown, Back finishes
		// the activity.
		if (backStackEntryCount >= 2) {
			fragmentManager.c();
		} else {
			finish();
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_login);
		fragmentManager = f();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		myType = intent.getStringExtra("MYTYPE");
		setMyType(myType);

		if (intent != null) {
			tag = intent.getStringExtra("go2tag");
			// Any other go2tag value, or none, falls back to sign-in and clears tag, which later
			// picks the exit animation in finish.
			if ("FillInfoFrag".equals(tag)) {
				showFillInfo(null);
			} else if ("FindPasswordFrag".equals(tag)) {
				showFindPassword();
			} else {
				tag = null;
				showSignIn();
			}
		} else {
			tag = null;
			showSignIn();
		}
	}

}
