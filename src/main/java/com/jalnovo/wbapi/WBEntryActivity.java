/*
 * Signs the user in with Weibo on top of AuthSignInAct. initApi starts SSO authorization only when
 * the Intent carries TYPE_LOGIN. onActivityResult feeds the result to the SsoHandler, and
 * AuthListener keeps the token and passes its uid to doSignInFor3Auth. When the base class calls
 * getUserInfoForThirdparty, it loads the Weibo profile with that token, fills only the empty
 * fields of currentUser, binds them and finishes with a result code.
 */
package com.jalnovo.wbapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnovo.AuthSignInAct;
import com.jalnovo.utils.LogUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.umeng.analytics.MobclickAgent;

/**
 * 新浪微博授权登陆
 */
public class WBEntryActivity extends AuthSignInAct {
	
	/**
	 * 通过Intent传入的类型，用于区分微博授权(TYPE_LOGIN)和微博分享(TYPE_SHARE)
	 */
	public static String KEY_TYPE = "typeKey";
	/**
	 * Plain ints compared with the KEY_TYPE extra; callers must put TYPE_LOGIN under KEY_TYPE to
	 * start a login.
	 */
	public static int TYPE_LOGIN = 12;
	public static int TYPE_SHARE = 21;
	
	/** 微博 Web 授权类，提供登陆等功能  */
    private AuthInfo mAuthInfo;

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;

	@Override
	protected void initApi() {
		Intent intent = getIntent();
		if (null != intent) {
			int type = intent.getIntExtra(KEY_TYPE,-1);
			if (type == TYPE_LOGIN) {
				// 创建授权认证信息
		        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
		                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		                + "follow_app_official_microblog," + "invitation_write");
		        
		        //创建SSO验证的实例
		        mSsoHandler = new SsoHandler(this, mAuthInfo);
		        //SSO授权
		        mSsoHandler.authorize(new AuthListener());
			}else{
				// TYPE_SHARE, any other value and a missing extra (read as -1) all end here; a
				// null Intent leaves the activity open and starts nothing.
				finish();
			}
		}
		
	}	
	
	/**
	 * 取得授权结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is set only on the login path; there, this forwarding is what makes
		// AuthListener run.
		if (null != mSsoHandler) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	//目前返回的是微博
	@Override
	protected String getAuthType() {
		return "3";
	}

	//根据登录成功、(access_token)获取用户数据
	@Override
	protected void getUserInfoForThirdparty() {
		// mAccessToken is assigned only in AuthListener.onComplete, so this must run after a
		// successful authorization.
		UsersAPI mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		
		// The Weibo uid arrives as a string; Long.parseLong throws NumberFormatException if it is
		// not a decimal number.
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, new RequestListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				ErrorInfo info = ErrorInfo.parse(e.getMessage());
				LogUtils.d("Sina微博:onWeiboException---获取用户的信息: message=" + e.getMessage()
				+ " ErrorInfo=" + info.toString());
				finishForResultCode(101);
			}
			
			@Override
			public void onComplete(String response) {
				LogUtils.d("Sina微博:onComplete---获取用户的信息: " + response);
				processUserinfoData(response);
			}
		});
	}
	
	
	/**
	 * 处理用户的信息
	 * @param responseBeanStr  用户信息的json字符串
	 */
	private void processUserinfoData(String responseBeanStr) {
		
		// A null parse result skips every update and the binding but still finishes with 101.
		User userinfoBean = User.parse(responseBeanStr);
		if (null != userinfoBean) {
			
			// Each field follows the same rule: a value already on currentUser is kept, and only
			// an empty one takes the Weibo value.
			if (TextUtils.isEmpty(currentUser.getIconPath())) {
				currentUser.setIconPath(userinfoBean.profile_image_url);//只有原来没有时，才使用微博的用户信息
			}
			
			if (TextUtils.isEmpty(currentUser.getNickname())) {
				currentUser.setNickname(userinfoBean.screen_name);
			}
			
			if (TextUtils.isEmpty(currentUser.getAddress())) {
				currentUser.setAddress(userinfoBean.location);
			}
			
			if(TextUtils.isEmpty(currentUser.getGender())){
				// Only "m" and "f" are mapped; an unknown gender leaves the field empty.
				if ("m".equals(userinfoBean.gender)) {
					currentUser.setGender("男");
				} else if ("f".equals(userinfoBean.gender)) {
					currentUser.setGender("女");
				}
			}
			
			bindUserInfo2Server();//绑定用户信息到默认服务器
			
		}

		finishForResultCode(101);//表示登陆成功
	}
	
	class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            String code = values.getString("code");
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            
            // Success means the bundle has no "code" and a token was parsed; any other bundle is
            // treated as a failure with 103.
            if (TextUtils.isEmpty(code) && mAccessToken != null) {
            	LogUtils.d("Sina微博登陆---onCancel: code="+code+" uid="+mAccessToken.getUid());
            	//字段“微博”，表示使用微博登陆（我们去取得用户信息）
				currentLoginType = "微博";
				// currentLoginType is set before doSignInFor3Auth so the sign-in knows Weibo is
				// the source.
				doSignInFor3Auth(mAccessToken.getUid());//第三方登陆验证
            } else {
            	LogUtils.d("微博登陆onComplete方法失败code="+code);
    			finishForResultCode(103);//表示登陆失败
            }
        }

        @Override
        public void onCancel() {
        	LogUtils.d("Sina微博登陆---onCancel");
        	finishForResultCode(102);//表示登陆取消
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	LogUtils.d("Sina微博登陆---onWeiboException: "+e.getMessage());
        	finishForResultCode(103);//表示登陆失败
        }
    }

	

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end are paired by the simple class name, so statistics record this screen as
		// "WBEntryActivity".
		MobclickAgent.onPageStart(this.getClass().getSimpleName());//统计页面
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());//统计页面
	}

}
