/*
 * Handles results the WeChat SDK delivers to this activity: initApi hands the launching intent to
 * the SDK, which calls onResp. A login result exchanges its code for an access token and signs in
 * through the inherited doSignInFor3Auth; the getUserInfoForThirdparty override then fetches the
 * WeChat profile to fill empty user fields before bindUserInfo2Server. A share result reports
 * points to the server and logs an analytics event. Failed or empty responses on the login path
 * end the activity with finish().
 */
package com.jalnovo.wxapi;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnovo.AuthSignInAct;
import com.jalnovo.bean.WeiXinTokenBean;
import com.jalnovo.bean.WeiXinUserinfoBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录回调类 <br>
 */
public class WXEntryActivity extends AuthSignInAct implements IWXAPIEventHandler {

	private IWXAPI api;
	public static final String LOGING_TRANSACTION = "login";
	public static final String SHARE_TRANSACTION = "share";
	/**
	 * Set by processAccessTokenData and read by getUserInfoForThirdparty, which relies on it being
	 * set first.
	 */
	private WeiXinTokenBean tokenBean;
	private static String urlGetUserinfo = "https://api.weixin.qq.com/sns/userinfo";
	private static String urlGetToken = "https://api.weixin.qq.com/sns/oauth2/access_token";

	@Override
	protected void initApi() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		if (api != null) {
			// The SDK parses the intent and, for a response, calls onResp on this handler.
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a debug summary logged at the end; it stays null when the transaction matches
		// neither branch.
		String content = null;
		// Login needs the exact transaction "login", while share matches any transaction
		// containing "share", so share transactions can carry extra fields separated by #.
		if (LOGING_TRANSACTION.equals(resp.transaction)) {// 登录回调
			SendAuth.Resp r = (SendAuth.Resp) resp;
			content = "transaction=" + r.transaction;
			content += " state=" + r.state + " country=" + r.country + " lang=" + r.lang;
			content += "\nopenId=" + r.openId + " url=" + r.url + " getType" + r.getType();
			content += " errCode=" + r.errCode + " errStr=" + r.errStr;
			if (r.errCode == BaseResp.ErrCode.ERR_OK) {
				currentLoginType = "微信";
				// 码获取access_token
				getAccessTokenForCode(r.code);
			} else if (r.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				// Cancel and every other error both close the activity without signing in.
				finish();
			} else {
				finish();
			}
		} else if (!TextUtils.isEmpty(resp.transaction) && resp.transaction.contains(SHARE_TRANSACTION)) {// 分享回调
			content = "transaction=" + resp.transaction + " errCode=" + resp.errCode + " errStr=" + resp.errStr + " openId=" + resp.openId;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The request is sent with a null callback, so its result is ignored.
				updateUserIntegralForNet();// 分享成功回调服务器接口，更新用户积分
				Map<String, String> mapAttrs = new HashMap<String, String>();
				mapAttrs.put("shareTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
				mapAttrs.put("platformName", "微信");
				// For example "news#Hello#share" splits into three parts, giving type "news" and
				// title "Hello"; a plain "share" yields one part and neither attribute is set.
				String[] types = resp.transaction.split("#");
				if (types != null && types.length >= 2) {
					mapAttrs.put("type", types[0]);
					mapAttrs.put("title", types[1]);
				}
				MobclickAgent.onEventValue(this, "Share2Platform", mapAttrs, 1);
			}
			finish();
		}
		LogUtils.d(content);
	}

	private void updateUserIntegralForNet() {
		// Reloads the user from the database; with no stored user no request is sent.
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("AccountID", currentUser.getAccountID());
			requestMap.put("Type", "2");
			HttpManager.sendPostRequest("http://service.example/api/UpdateUserSorce", requestMap, null);
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
		LogUtils.d("WXEntryActivity onReq: " + arg0);
	}

	@Override
	protected String getAuthType() {
		return "4";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so analytics can time each visit.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	private void getAccessTokenForCode(String code) {
		// Exchanges the one-time authorization code for a token; the response arrives
		// asynchronously in the callback below.
		HttpManager.sendGetRequest(urlGetToken + "?appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonData = responseInfo.result;
				if (!TextUtils.isEmpty(jsonData)) {
					processAccessTokenData(jsonData);
				} else {
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("onFailure: " + msg);
				finish();
			}
		});
	}

	private void processAccessTokenData(String jsonData) {
		Gson gson = new Gson();
		// A response without an access_token falls to finish() instead of signing in.
		tokenBean = gson.fromJson(jsonData, WeiXinTokenBean.class);
		if (tokenBean != null && !TextUtils.isEmpty(tokenBean.access_token)) {
			// Signs in by openid; the token stays in tokenBean for the later profile request.
			doSignInFor3Auth(tokenBean.openid);
		} else {
			finish();
		}
	}

	@Override
	protected void getUserInfoForThirdparty() {
		getUserinfoForTokenAndOpenId(tokenBean.access_token, tokenBean.openid);
	}

	private void getUserinfoForTokenAndOpenId(String token, String openId) {
		// Empty or failed responses close the activity.
		HttpManager.sendGetRequest(urlGetUserinfo + "?access_token=" + token + "&openid=" + openId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonData = responseInfo.result;
				LogUtils.d(jsonData);
				if (!TextUtils.isEmpty(jsonData)) {
					processUserinfoData(jsonData);
				} else {
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("onFailure: " + msg);
				finish();
			}
		});
	}

	private void processUserinfoData(String jsonData) {
		Gson gson = new Gson();
		WeiXinUserinfoBean bean = gson.fromJson(jsonData, WeiXinUserinfoBean.class);
		if (bean != null) {
			// Each field is copied only when the local user lacks it, so existing profile data is
			// not overwritten.
			if (TextUtils.isEmpty(currentUser.getIconPath())) {
				currentUser.setIconPath(bean.headimgurl);
			}
			if (TextUtils.isEmpty(currentUser.getNickname())) {
				currentUser.setNickname(bean.nickname);
			}
			if (TextUtils.isEmpty(currentUser.getAddress())) {
				// Joins country, province and city with single spaces.
				currentUser.setAddress(bean.country + " " + bean.province + " " + bean.city);
			}
			// sex 1 becomes 男 and 2 becomes 女; any other value leaves gender unset.
			if (TextUtils.isEmpty(currentUser.getGender()) && (bean.sex == 1 || bean.sex == 2)) {
				currentUser.setGender(bean.sex == 1 ? "男" : "女");
			}
			bindUserInfo2Server();
		} else {
			finish();
		}
	}

}
