/*
 * Signs a user in with a phone number and an SMS code, or hands off to WeChat, Weibo or QQ login.
 * On the phone path, onGetCodeClick calls requestVerifyCode, which starts a one-second countdown
 * and posts the number for a code. onSignInClick then calls verifyLogin to post the number and the
 * code. parseLoginResult, given the reply text, passes it to handleLoginResponse, which leads to
 * success, wrong-code, disabled-account or failure handling. Results go out as LoginEvent posts on
 * the EventBus, and LoginResultEvent is received from it. entryType decides the top bar, the exit
 * animation and how finishLogin leaves, and the static loginChannel records a WeChat or Weibo
 * hand-off.
 */
package com.jalnovo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.LoginAct;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.DetailBean;
import com.jalnovo.bus.events.login.LoginEvent;
import com.jalnovo.bus.events.login.LoginResultEvent;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.db.domain.User;
import com.jalnovo.qqapi.QQEntryActivity;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LoadingDialog;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.wbapi.WBEntryActivity;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.common.constants.RequestResultCode;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的登录注册界面.
 */
public class NewLoginAct extends BaseActvity {
	/**
	 * Being static, the value outlives this activity and is shared by every instance. onResume
	 * checks it to close the loading dialog after a WeChat or Weibo hand-off.
	 */
	public static String loginChannel = null;
	private IWXAPI wxApi;
	private LoadingDialog loadingDialog;
	private NewNormalTopBar topBar; // 登录--顶部布局

	// 布局组件
	private RelativeLayout identifyCodeLayout = null; // 验证码布局
	EditText phoneInput = null; // 输入手机号码
	private EditText codeInput = null; // 输入验证码
	TextView getCodeText = null; // 获取验证码
	Button signInButton = null; // 登录按钮
	ImageView clearPhoneButton = null; // 清空手机号
	ImageView clearCodeButton = null; // 清除验证码
	private View weixinButton = null; // 微信登录
	private View weiboButton = null; // 微博登录
	private View qqButton = null; // QQ登录
	private View contractView = null; // 登录协议
	private String entryType = null;
	Timer countdownTimer; // 倒计时线程

	/**
	 * countdown starts at maxCountdown, but requestVerifyCode resets it to countdownStart (90)
	 * before each run, so 90 is the value that is shown.
	 */
	int maxCountdown = 60; // 倒计时上限
	int countdown = maxCountdown; // 当前倒计时值

	/**
	 * Created on the first code request with the no-argument constructor, from a click on the main
	 * thread, so it is bound to that thread and timer ticks can update views through it.
	 */
	Handler countdownHandler; // 倒计时 Handler

	/**
	 * 用于获取验证码时发送的短信的倒计时值
	 */
	private int countdownStart = 90;

	private int requestCode = 4566;

	// 生命周期方法
	@Override
	protected void initView() {
		setContentView(R.layout.activity_login_new);
		initViews();

		bindListeners();

		// Registered here and unregistered in onDestroy, so onEventMainThread receives
		// LoginResultEvent only while the activity is alive.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		entryType = intent.getStringExtra("MYTYPE");
		// A "FIRST" entry hides the back button and shows the "随便逛逛" action, and clicking that
		// action only finishes the activity.
		if (TextUtils.equals(entryType, "FIRST")) {
			topBar.setBackVisibility(false);
			topBar.setAction("随便逛逛", this);
		}
	}

	private void initViews() {
		// 设置Top Bar
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_login);
		topBar.setIvBackBackgroundResource(R.drawable.home_btn_close_selecter);
		topBar.setOnBackListener(this);

		phoneInput = (EditText) findViewById(R.id.act_login_new_et_phoneNum);
		getCodeText = (TextView) findViewById(R.id.act_login_new_tv_generate_identify_code);
		identifyCodeLayout = (RelativeLayout) findViewById(R.id.act_login_new_identifycode_rl);
		codeInput = (EditText) findViewById(R.id.act_login_new_et_input_identify_code
		);

		// In the starting state the code row stays hidden until a code is requested, and each
		// clear button appears only once its field has text.
		phoneInput.setEnabled(true);
		getCodeText.setEnabled(true);
		identifyCodeLayout.setVisibility(View.GONE);

		clearPhoneButton = (ImageView) findViewById(R.id.act_login_new_phoneNum_clear);
		clearCodeButton = (ImageView) findViewById(R.id.act_login_new_input_identify_code_clear);
		clearPhoneButton.setVisibility(View.GONE);
		clearCodeButton.setVisibility(View.GONE);


		signInButton = (Button) findViewById(R.id.act_login_new_bt_sign_in);
		signInButton.setEnabled(true);

		weixinButton = findViewById(R.id.act_login_new_signin_weixin);
		weiboButton = findViewById(R.id.act_login_new_signin_weibo);
		qqButton = findViewById(R.id.act_login_new_signin_qq);

		contractView = findViewById(R.id.act_login_new_tv_see_contract);
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is set after super.finish(): slide right for a FIRST entry, slide
		// down otherwise.
		if (TextUtils.equals(entryType, "FIRST")) {
			overridePendingTransition(-1, R.anim.base_slide_right_out);
		} else {
			overridePendingTransition(-1, R.anim.base_slide_bottom_out);
		}
	}

	private void bindListeners() {
		// 手机号码输入框
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// 号码输入出错时
				if (et.length() > 11) {
					clearPhoneButton.setVisibility(View.VISIBLE);
					phoneInput.getText().delete(11, et.length());
				}
				if (et.length() > 0){
					clearPhoneButton.setVisibility(View.VISIBLE);
				}else {
					clearPhoneButton.setVisibility(View.GONE);
				}

			}
		});
		// 验证码输入框
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				if (et.length() > 0) {
					clearCodeButton.setVisibility(View.VISIBLE);
				} else {
					clearCodeButton.setVisibility(View.GONE);
				}
			}


		});

		getCodeText.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		clearPhoneButton.setOnClickListener(this);
		clearCodeButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		contractView.setOnClickListener(this);
	}

	public void loginWithWeixin() {
		loginChannel = "4";
		// A new API object is created on each click. If WeChat is not installed, only a toast
		// shows and no loading dialog opens. The auth request asks for the snsapi_userinfo scope.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
		} else {
			showLoadingDialog();
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_xingshang";
			req.transaction = "login";
			wxApi.sendReq(req);
		}
	}

	/**
	 * qq登录
	 */
	public void loginWithQQ() {
		// QQ leaves loginChannel unchanged, so onResume closes this dialog only if an earlier
		// WeChat or Weibo attempt set the channel. Otherwise a LoginResultEvent or a tap outside
		// closes it.
		showLoadingDialog();
		startActivity(new Intent(this, QQEntryActivity.class));
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.act_login_new_tv_generate_identify_code: // 获取验证码
				onGetCodeClick();
				break;
			case R.id.act_login_new_phoneNum_clear: //清除手机号
				phoneInput.setText("");
				break;
			case R.id.act_login_new_input_identify_code_clear: // 清除验证码
				codeInput.setText("");
				break;
			case R.id.act_login_new_bt_sign_in:  // 登录
				onSignInClick();
				// The report is sent after onSignInClick whether or not validation let the request
				// go out.
				ActionReporter.report(4, 38);

				break;
			case R.id.act_login_new_signin_weixin: // 微信登录
				loginWithWeixin();
				break;
			case R.id.act_login_new_signin_qq: // qq登录
				loginWithQQ();
				break;
			case R.id.act_login_new_signin_weibo: // 微博登录
				loginWithWeibo();
				break;
			case R.id.act_login_new_tv_see_contract: // see contract
				SkipPageManager.openWebPage(this, MyUtils.getString(R.string.about_movieseek_yonghuxieyi), MyUtils.getString(R.string.about_movieseek_yonghuxieyi_title));
				break;
			case R.id.top_bar_back: // 关闭按钮
				// The close button sets result 46 before finishing, while the FIRST-entry action
				// finishes without setting a result.
				setResult(46);
				finish();

				ActionReporter.report(3, 38);
				break;
			case R.id.top_bar_action:
				finish();

				ActionReporter.report(2, 38);
				break;
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Cancelling here stops the countdown task from posting more ticks to the handler after
		// the activity is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(LoginResultEvent e) {
		dismissLoadingDialog();
		// Success stamps the user's sleep date and leaves through finishLogin, which also posts a
		// successful LoginEvent. Failure posts a failed LoginEvent.
		if (e.success) {
			updateSleepDate();
			finishLogin();
		} else {
			Toast.makeText(this, "登录失败,请重新再试", Toast.LENGTH_SHORT).show();
			postLoginEvent(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WeChat sets "4" and Weibo sets "3" before leaving, so coming back to this screen closes
		// the dialog they opened.
		if("4".equals(loginChannel) || "2".equals(loginChannel) || "3".equals(loginChannel)){
			dismissLoadingDialog();
		}
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	public void loginWithWeibo() {
		showLoadingDialog();

		loginChannel = "3";
		Intent intent = new Intent(this, WBEntryActivity.class);
		intent.putExtra(WBEntryActivity.KEY_TYPE, WBEntryActivity.TYPE_LOGIN);
		startActivity(intent);
	}



	/**
	 * Deal with response of get verify code.
	 */
	void handleCodeResponse(String response, final String phone) {
		// The reply is parsed into a map with Gson, and only Flag "0" counts as sent. Any other
		// flag cancels the countdown and re-enables the phone field and the code button so the
		// user can ask again.
		Type mapType = new ResponseMapType(this).getType();
		HashMap<String, Object> map = new com.google.gson.Gson().fromJson(response, mapType);

		String flag = (String) map.get("Flag");

		if ("0".equals(flag)) {
			Toast.makeText(this, "验证码已发送至[" + phone + "]请注意接收短信", Toast.LENGTH_SHORT).show();
		} else {
			// other response code for failure
			Toast.makeText(this, R.string.login_get_vericode_failed, Toast.LENGTH_SHORT).show();

			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}

			getCodeText.setText("获取验证码");
			getCodeText.setEnabled(true);
			phoneInput.setEnabled(true);
		}
	}


	/**
	 * MyUtils.isMobileNumber decides the format. An empty or badly formed number shows a toast and
	 * returns false.
	 */
	private boolean isPhoneValid(String phone) {
		boolean isValid = false;
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!MyUtils.isMobileNumber(phone)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * get verifying code from server
	 */
	private void requestVerifyCode(final String phone) {

		// The number is checked again without toasts, so a call that skips isPhoneValid still
		// sends nothing for bad input.
		if (TextUtils.isEmpty(phone)) {
			return;
		}

		if (!MyUtils.isMobileNumber(phone)) {
			return;
		}

		// The number and the code button are locked while the code is pending, and the code row
		// opens. The clear button is hidden because the number can't be edited.
		getCodeText.setEnabled(false);
		phoneInput.setEnabled(false);

		clearPhoneButton.setVisibility(View.GONE);
		identifyCodeLayout.setVisibility(View.VISIBLE);
		signInButton.setEnabled(true);
		// One timer is reused across requests. A failed code request or a finished countdown
		// cancels it and sets it to null, so the next request creates a new one.
		if (countdownTimer == null) {
			countdownTimer = new Timer(false);
		}
		if(countdownHandler == null){
			countdownHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int sec = (Integer) msg.obj;
					// A non-zero value shows the remaining seconds through login_wait_sec. Zero
					// restores the button's look, unlocks and clears the phone field, and resets
					// the button text.
					if (sec != 0) {
						String newSec = getString(R.string.login_wait_sec, sec);
						getCodeText.setBackgroundResource(R.drawable.login_bg_get_code_selector);
						getCodeText.setText(newSec);
					} else {
						getCodeText.setEnabled(true);
						getCodeText.setBackgroundResource(R.drawable.login_btn_selector);
						phoneInput.setEnabled(true);
						phoneInput.setText("");
						getCodeText.setText(R.string.login_get_vericode);
					}
				}
			};
		}
		// Each tick, starting at once and then every second, sends the current value and then
		// decrements it, giving 90, 89, … 1, 0. After 0 is sent, countdown is -1, so the timer is
		// cancelled and nulled and countdown is set back to 0.
		countdown = countdownStart;
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.sendMessage(countdownHandler.obtainMessage(0, countdown--));
				if (countdown < 0) {
					countdownTimer.cancel();
					countdownTimer = null;
					countdown = 0;
				}
			}
		}, 0, 1000);

		// The countdown starts before the request is sent, so handleCodeResponse has a timer to
		// cancel when the reply reports failure.
		Map<String, Object> params = new HashMap<>();
		params.put("Mobil", phone);
		HttpManager.post("https://backend.example/api/GetValiCode", params, new VeriCodeCallback(this, phone));
	}


	/**
	 * 发起验证登陆请求
	 *
	 * @param code  验证码
	 * @param phone 手机号
	 */
	private void verifyLogin(String code, String phone) {
		Map<String, Object> p = new HashMap<>();
		// Sends LoginType 1 with the code and with the phone as AccountName. A VeriUserCallback
		// for this activity handles the reply.
		p.put("LoginType", 1);
		p.put("VeriCode", code);
		p.put("AccountName", phone);
		HttpManager.post("https://backend.example/api/VeriUser", p, new VeriUserCallback(NewLoginAct.this));
	}


	/**
	 * 显示内部的进度提示对话框
	 */
	private void showLoadingDialog() {
		// The dialog is built lazily and reused while it exists. dismissLoadingDialog drops it, so
		// the next show builds a fresh one. A tap outside cancels it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在登录中...");
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 取消内部的Loading框的显示
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	void parseLoginResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getString throws if any of Flag, Code or Detail is missing. That case ends in the
			// catch block, which reports the login as failed.
			String flag = json.getString("Flag");
			String code = json.getString("Code");
			String detail = json.getString("Detail");
			handleLoginResponse(flag, code, detail);
		} catch (JSONException e) {
			e.printStackTrace();
			onLoginFailed();
		}
	}

	private void handleLoginResponse(String flag, String code, String detail) {

		if (TextUtils.isEmpty(flag)) {
			onLoginFailed();
		}

		// Flag "1" with a non-empty Detail is a success, and "-1" means a wrong code. "2", "3" and
		// "4" show the disabled-account dialog, and any other flag only resets the button and
		// the loading dialog.
		switch (flag) {
			case "1":
				if (TextUtils.isEmpty(detail)) {
					onLoginFailed();
				} else {
					onLoginSuccess(code, detail);
				}
				break;
			case "-1":
				onVerifyCodeWrong();
				break;

			case "2":
			case "3":
			case "4":
				// A disabled account resets the button and the dialog but posts no LoginEvent,
				// unlike the wrong-code and failure paths.
				signInButton.setText("登录");
				dismissLoadingDialog();
				AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("乐看")
						.setMessage("由于存在非法操作，你的账号已被禁用，如有疑问，请联系乐看公众号FilmHub！")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
				break;
			default:
				signInButton.setText("登录");
				dismissLoadingDialog();
				break;
		}


	}

	/**
	 * 发送登录结果事件
	 */
	private void postLoginEvent(boolean isSuccess) {
		LoginEvent loginEvent = new LoginEvent();
		loginEvent.success = isSuccess;
		EventBus.getDefault().post(loginEvent);
	}

	private void onLoginSuccess(String code, String detail) {
		// Code "1" maps to 1 and ends in finishLogin. "0" maps to 0, marks the saved user as new
		// and opens LoginAct at FillInfoFrag. Any other code leaves -1, so the login is saved but
		// neither case below runs.
		int addBonus = -1;

		switch (code) {
			case "1":
				addBonus = 1;
				break;
			case "0":
				addBonus = 0;
				break;
			default:
				addBonus = -1;
				break;
		}

		// Detail holds a JSON object as a string. It is parsed into a DetailBean and saved under
		// the "phone" tag before any navigation.
		DetailBean detailBean = new com.google.gson.Gson().fromJson(detail, DetailBean.class);
		detailBean.isNew = TextUtils.equals(code, "0");
		DBManager.getInstance().saveLogin(detailBean, "phone");

		updateSleepDate();
		AppInitializer.refresh();

		switch (addBonus) {
			case 0: // 新用户，进入资料填写页
				// A FIRST entry posts no success event here, and LoginAct receives the same MYTYPE
				// value.
				if (!TextUtils.equals(entryType, "FIRST")) {
					postLoginEvent(true);
				}
				Intent intent = new Intent(this, LoginAct.class);
				intent.putExtra("go2tag", "FillInfoFrag");
				intent.putExtra("MYTYPE", entryType);
				startActivity(intent);
				finish();
				break;
			case 1:
				finishLogin();
				break;
		}

		// Runs for every code, even after finish() was called above.
		signInButton.setText("登录");
		dismissLoadingDialog();
	}

	private void onSignInClick() {
		String phone = phoneInput.getText().toString().trim();
		if (isPhoneValid(phone)) {

			String verifyCode = codeInput.getText().toString().trim();

			// the verifying code input must NOT be empty
			if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (verifyCode.length() >= 6) {
				showLoadingDialog();
				signInButton.setText("登录中...");
				verifyLogin(verifyCode, phone);
			}
		}
	}

	private void onVerifyCodeWrong() {
		signInButton.setText("登录");
		dismissLoadingDialog();

		Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
		postLoginEvent(false);
	}


	private void onGetCodeClick() {
		String phoneNum = phoneInput.getText().toString().trim();
		if (isPhoneValid(phoneNum)) {
			requestVerifyCode(phoneNum);
		}
	}

	/**
	 * Package-visible and final, so other code in the package can report a failed request. It
	 * resets the button, closes the dialog and posts a failed LoginEvent.
	 */
	final void onLoginFailed() {
		signInButton.setText("登录");
		dismissLoadingDialog();

		Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		postLoginEvent(false);
	}

	private void finishLogin() {
		// A FIRST entry leaves through onBackPressed with no result, and other entries return
		// RequestResultCode.LOGIN_SUCCESS. In both cases the success event is posted afterwards.
		if (TextUtils.equals(entryType, "FIRST")) {
			onBackPressed();
		}else {
			LogUtils.log("NewLoginAct onActivityResult unfirst");
			setResult(RequestResultCode.LOGIN_SUCCESS);
			finish();
		}
		postLoginEvent(true);
	}

	private void updateSleepDate() {
		// Writes the current time in milliseconds, as a string, to the stored user. DBManager has
		// to hold a user already.
		User user = DBManager.getInstance().getUser();
		user.setSleepdate(System.currentTimeMillis()+"");
		DBManager.getInstance().saveUser(user);
	}

}
