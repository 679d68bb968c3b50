/*
 * Runs the launch screen: it makes sure a request token is stored, fetching one by device IMEI
 * when none exists, and registers a fixed set of push tags. Once the token step finishes, whether
 * it succeeded or not, enterNext reports a login score update for a signed-in user and routes
 * onward. A push payload in the intent opens the matching detail screen at once; otherwise a
 * worker thread pads the display to a minimum time since preTime, and the main thread then opens
 * the main or guide screen from a stored flag. Each route finishes this activity.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.jalnovo.bean.PushBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.TokenKeyBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.ThreadManager;
import com.jalnovo.utils.GlobalParams;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WelcomeAct extends FragmentActivity {
	/**
	 * Intent extra holding a serialized PushBean that selects the detail screen.
	 */
	public static final String KEY_PUSH_TYPE = "keypushtype";
	/**
	 * Set to true on every detail intent launched from here so the target can tell it was opened
	 * from a push.
	 */
	public static final String KEY_IS_PUSH = "is_push";
	private boolean isGo2MainAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不在任务栈根部且由桌面图标启动时，直接关闭本页面
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);// 日志加密
		// Automatic update checks and popups are turned off.
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		initData();
	}

	private void initData() {
		// Recorded before the token request so the minimum display time also covers the network
		// wait.
		preTime = SystemClock.uptimeMillis();
		if (DBManager.newInstance().getRequestToken() == null) {
			getRequestTokenForServer();// 向服务器申请request token
		} else {
			System.out.println(DBManager.newInstance().getRequestToken().toString());
			enterNext();
		}
		initJPushTags();
	}

	/** 从服务器端获取RequestToken */
	private void getRequestTokenForServer() {
		// The device IMEI is sent as MachineNo to get a token.
		String strIMEI = MyUtils.getIMEI(this, null);
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("MachineNo", strIMEI);
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetUserKey", maps,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.e("用户onSuccess token key received");
						if (!TextUtils.isEmpty(jsonStr)) {
							Gson g = new Gson();
							TokenKeyBean token = g.fromJson(jsonStr, TokenKeyBean.class);
							// The token is stored only when parsing yields an object; an empty
							// body or a failed request still moves on, so startup never waits on
							// the token.
							if (null != token) {
								DBManager.newInstance().saveRequestToken2Server(token);
							}
						}
						enterNext();
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.e("用户token onFailure: " + message);
						enterNext();
					}
				});
	}

	private void enterNext() {
		// The score update is sent without waiting for its reply, so routing goes ahead right
		// away.
		updateUserScore();
		processIntents();// 处理intent信息
	}

	/**
	 * 处理intent信息-这个是Activity启动另一个Activity时传递过来的Intent:先从intent中取出能够判断出页面去向的标志
	 */
	private void processIntents() {
		Intent intent = getIntent();
		if (intent != null) {
			PushBean pushBean = (PushBean) intent.getSerializableExtra(KEY_PUSH_TYPE);
			if (pushBean != null) {
				// Types 1, 2, 3 and 6 pass the numeric id, while 4 and 5 turn it into a string;
				// any other type falls back to the main or guide screen.
				switch (pushBean.type) {// 1（葩品）,2（电影）,3（影人）,4（专题）,5（地图）,6(圈子)
					case 1:
						toProductsDetailAct(pushBean.id);
						break;
					case 2:
						toMovieAct(pushBean.id);
						break;
					case 3:
						toActorsAct(pushBean.id);
						break;
					case 4:
						toSpecialDetailByWebAct(pushBean.id + "");
						break;
					case 5:
						toMapDetailAct(pushBean.id + "");
						break;
					case 6:
						toTopicCircleAct(pushBean.id);
						break;
					default:
						toMainActOrGuideAct();
						break;
				}
			} else {
				toMainActOrGuideAct();
			}
		} else {
			toMainActOrGuideAct();
		}
	}

	private void initJPushTags() {
		// The same fixed tag set is registered on every start.
		Set<String> tags = new HashSet<String>();
		tags.add("ZT_web_1");
		tags.add("SP_1");
		tags.add("DY_1");
		tags.add("YY_1");
		tags.add("DT_1");
		tags.add("HTQ_1");// 圈子
		// 添加标签
		JPushInterface.setTags(this, tags, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// A nonzero code retries once with only the valid tags and no callback, so the
				// result of the retry is not checked.
				if (0 != code) {
					Set<String> validTags = JPushInterface.filterValidTags(tags);
					JPushInterface.setTags(WelcomeAct.this, validTags, null);
				}
			}
		});
	}

	private void toMainActOrGuideAct() {
		ThreadManager.getPoolProxy().execute(new Runnable() {

			@Override
			public void run() {
				// Waits so at least 1888 ms pass since preTime: with 600 ms already gone it sleeps
				// 1288 ms, and with 2000 ms gone it does not sleep.
				long dTime = SystemClock.uptimeMillis() - preTime;
				if (dTime < 1888) {
					try {
						Thread.sleep(1888 - dTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MyUtils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						// The flag defaults to false, so the guide screen opens until something
						// stores true under this key.
						isGo2MainAct = WelcomeAct.this.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(
								GlobalParams.SP_KEY_GO_2_MAIN_ACT, false);
						Intent intent = new Intent();
						if (isGo2MainAct) {
							intent.setClass(WelcomeAct.this, NewMainAct.class);
						} else {
							intent.setClass(WelcomeAct.this, GuideAct.class);
						}
						startActivity(intent);
						// Finishing removes the launch screen from the back stack.
						WelcomeAct.this.finish();
					}
				});
			}
		});

	}

	/**
	 * Push routes skip the minimum display wait and finish this screen right after launching the
	 * detail.
	 */
	private void toMapDetailAct(String id) {
		Intent intent = new Intent(this, MapDetailAct.class);
		intent.putExtra("key_mapdetail_id", id);
		intent.putExtra(KEY_IS_PUSH, true);
		startActivity(intent);
		this.finish();
	}

	private void toMovieAct(int id) {
		Intent intent = new Intent(this, NewMovieDetailAct.class);
		intent.putExtra("id", id);
		intent.putExtra(KEY_IS_PUSH, true);
		startActivity(intent);
		this.finish();
	}

	private void toActorsAct(int id) {
		Intent intent = new Intent(this, NewActorDetailAct.class);
		intent.putExtra("id", id);
		intent.putExtra(KEY_IS_PUSH, true);
		startActivity(intent);
		this.finish();
	}

	/** 跳轉到 服装葩品详情界面 */
	private void toProductsDetailAct(int objectID) {
		Intent intent = new Intent(this, CommodityDetailAct.class);
		intent.putExtra("objectid", objectID);
		intent.putExtra(KEY_IS_PUSH, true);
		startActivity(intent);
		this.finish();
	}

	/** 跳轉到 专题 */
	private void toSpecialDetailByWebAct(String id) {
		Intent intent = new Intent(this, SpecialDetailByWebViewAct.class);
		intent.putExtra("special_wv_id", id);
		intent.putExtra(KEY_IS_PUSH, true);
		startActivity(intent);
		this.finish();
	}

	/** 跳轉到话题圈 */
	private void toTopicCircleAct(int id) {
		Intent intent = new Intent(this, TopicCircleAct.class);
		intent.putExtra("detail_id", id);
		intent.putExtra(KEY_IS_PUSH, true);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Back is ignored so the launch screen cannot be dismissed while routing is pending.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	private long preTime;

	/**
	 * Only for a signed-in user it reports a login (Type "1"); when the reply's Flag is 1, it logs
	 * an analytics "LoginIn" event with the time to the minute, nickname, account id and login
	 * type.
	 */
	private void updateUserScore() {

		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AccountID", currentUser.getAccountID());
			params.put("Type", "1");// 1 登录
			HttpManager.sendPostRequest("http://service.app.example/api/UpdateUserSorce", params,
					new HttpManager.JsonResult() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean responseBean = g.fromJson(jsonStr, ResponseBean.class);
					if (responseBean != null && responseBean.Flag == 1) {
						// 友盟计数+1
						Map<String, String> map = new HashMap<String, String>();
						map.put("loginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
						// Appending "" turns a null nickname into the text "null" rather than a
						// null map value.
						map.put("userName", currentUser.getNickname() + "");
						map.put("AccountID", currentUser.getAccountID() + "");
						map.put("loginType", currentUser.getLoginType());
						MobclickAgent.onEventValue(WelcomeAct.this, "LoginIn", map, 1);
					}
				}
			});
		}

	}
}
