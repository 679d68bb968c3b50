/*
 * Runs QQ sign-in on top of the shared third-party sign-in screen. initApi creates the Tencent
 * client and starts login, and the result reaches LoginListener, which stores the openid and token
 * and passes the openid to doSignInFor3Auth. getUserInfoForThirdparty then fetches the QQ profile
 * and fills only the empty fields of currentUser before finishing as complete. A login error, a
 * cancel or an empty openid finishes with an error or cancel code instead.
 */
package com.jalnovo.qqapi;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnovo.AuthSignInAct;
import com.jalnovo.bean.QQUserinfoBean;
import com.jalnovo.utils.LogUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 腾讯QQ授权登陆
 */
public class QQEntryActivity extends AuthSignInAct {

	private Tencent mTencent;
	/**
	 * One listener serves both the login call and onActivityResultData, so either path lands in
	 * the same handler.
	 */
	private IUiListener loginListener = new LoginListener();

	@Override
	protected void initApi() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// QQ授权
		mTencent.login(this, "all", loginListener);
	}

	/**
	 * 取得授权结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the returned data to the SDK, which parses it and calls loginListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}

	@Override
	protected String getAuthType() {
		return QQ_AUTH;
	}

	//根据登录成功的openid和access_token获取用户数据
	@Override
	protected void getUserInfoForThirdparty() {
		UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {

			@Override
			public void onComplete(Object response) {
				LogUtils.d("QQ:onComplete---获取用户的信息: " + response);
				processUserinfoData(response.toString());
			}

			@Override
			public void onError(UiError e) {
				LogUtils.d("QQ:onError---获取用户的信息: " + e.errorMessage);
				// 获取用户信息失败,登陆本身已成功
				finishForResultCode(CODE_RESULT_COMPLETE);
			}

			@Override
			public void onCancel() {
				// Cancel is handled like the error case: login already succeeded, so the result is
				// still complete.
				finishForResultCode(CODE_RESULT_COMPLETE);
			}
		});
	}

	/**
	 * 处理用户的信息,只填补本地没有的字段
	 */
	private void processUserinfoData(String responseStr) {
		QQUserinfoBean userinfoBean = new Gson().fromJson(responseStr, QQUserinfoBean.class);
		if (null != userinfoBean) {
			if (TextUtils.isEmpty(currentUser.getIconPath())) {
				currentUser.setIconPath(userinfoBean.figureurl_qq_2);
			}
			if (TextUtils.isEmpty(currentUser.getNickname())) {
				currentUser.setNickname(userinfoBean.nickname);
			}
			if (TextUtils.isEmpty(currentUser.getAddress())) {
				currentUser.setAddress(userinfoBean.province + userinfoBean.city);
			}
			if (TextUtils.isEmpty(currentUser.getGender())) {
				currentUser.setGender(userinfoBean.gender);
			}
			bindUserInfo2Server();//绑定用户信息到默认服务器
		}
		// Runs even when the JSON parses to null, so the screen always closes once the profile
		// reply arrives.
		finishForResultCode(CODE_RESULT_COMPLETE);//表示登陆成功
	}

	private class LoginListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// optString returns "" for a missing key, so a result without an openid falls to the
			// error branch.
			JSONObject jo = (JSONObject) response;
			String openId = jo.optString("openid");
			if (!TextUtils.isEmpty(openId)) {
				mTencent.setOpenId(openId);
				// The openid and token must be set on the client before UserInfo is later built
				// from getQQToken.
				mTencent.setAccessToken(jo.optString("access_token"), jo.optString("expires_in"));
				//字段“QQ”，表示使用QQ登陆
				currentLoginType = "QQ";
				doSignInFor3Auth(openId);//第三方登陆验证
			} else {
				finishForResultCode(CODE_RESULT_ERROR);//表示登陆失败
			}
		}

		@Override
		public void onError(UiError e) {
			LogUtils.d("QQ登陆---onError: " + e.errorMessage);
			finishForResultCode(CODE_RESULT_ERROR);//表示登陆失败
		}

		@Override
		public void onCancel() {
			finishForResultCode(CODE_RESULT_CANCEL);//表示登陆取消
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each page-statistics start here is paired with the end in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());//统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());//统计页面
	}
}
