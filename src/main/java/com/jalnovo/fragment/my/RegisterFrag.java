/*
 * Runs the registration screen hosted by LoginAct, taking a phone number, password and texted
 * code. Tapping get-code starts a 120-tick countdown (a Timer posting messages to MHandler) and
 * posts the number to GetValiCode; the code in the reply is kept in validCode. The "完成" action
 * checks the password format and that the typed code equals validCode, then posts the MD5 password
 * to RegUser. On Flag 0 it leaves this screen and passes the returned account id and phone to
 * go2FillInfo; otherwise it resets the code inputs. phonePattern is assigned only in initData and
 * is used by afterTextChanged and the code request.
 */
package com.jalnovo.fragment.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.LoginAct;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LoadingDialog;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NormalTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class RegisterFrag extends BaseFragment implements View.OnClickListener,
		TextWatcher {

	private EditText etAccount, etPwd, etYangZhengMa;
	private TextView btnGetYangZhengMa, topBarActionText;
	/**
	 * 11 digits, first 1, second 3, 5 or 8; e.g. 13812345678 matches, 14812345678 does not.
	 */
	private Pattern phonePattern;
	private NormalTopBar topBar;
	/**
	 * Null until a GetValiCode reply succeeds; it is cleared on expiry, failure and each submit.
	 */
	private String validCode = null;
	private Timer timer;
	private Handler handler;
	private int time = 119;

	@Override
	@SuppressLint("InflateParams")
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fra_register, null);
		findView(view);
		setListener();
		return view;
	}

	@Override
	public void initData() {
		phonePattern = Pattern.compile("^[1][358]\\d{9}$");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String strAccount = etAccount.getText().toString();
		String strPwd = etPwd.getText().toString();
		String strYanZhengMa = etYangZhengMa.getText().toString();
		// Editable identity tells whether the account field fired; only then is the get-code
		// button re-checked.
		if (etAccount.getText() == s) {
			btnGetYangZhengMa.setEnabled(phonePattern.matcher(strAccount)
					.matches());
		}
		// Done is enabled only when all three fields have text and a code request is active, i.e.
		// the account field and get-code button are both disabled.
		if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPwd)
				|| TextUtils.isEmpty(strYanZhengMa) || etAccount.isEnabled()
				|| btnGetYangZhengMa.isEnabled()) {
			if (topBarActionText.isEnabled()) {
				topBarActionText.setEnabled(false);
			}
		} else {
			if (!topBarActionText.isEnabled()) {
				topBarActionText.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnGetYangZhengMa) {// 获取验证码
			// The network is checked once here; the ticks themselves do not check it.
			if (!NetUtil.checkNet()) {
				Toast.makeText(activity,
						MyUtils.getString(R.string.setting_check_net),
						Toast.LENGTH_SHORT).show();
			} else {
				if (timer == null) {
					timer = new Timer(false);
				}
				if (handler == null) {
					handler = new MHandler();
				}
				time = 119;
				// The first tick fires immediately, then every 1000 ms.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					}
				}, 0, 1000);

				btnGetYangZhengMa.setEnabled(false);
				etAccount.setEnabled(false);
				informServerSendYangZhengMa2Phone();
			}
		} else if (v == topBarActionText) {
			// Disabled at once to block double submits; after a validation toast it stays disabled
			// until a field edit re-runs afterTextChanged.
			topBarActionText.setEnabled(false);
			sendUserAccountInfo2Server();
		} else if (v == topBar.getBackImageView()) {
			activity.onBackPressed();
		}
	}

	/**
	 * 发送验证码到用户手机
	 */
	private void informServerSendYangZhengMa2Phone() {
		String phoneNumber = etAccount.getText().toString();
		if (!TextUtils.isEmpty(phoneNumber)
				&& phonePattern.matcher(phoneNumber).matches()) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Mobil", phoneNumber);

			HttpManager.sendPostRequest("http://service.example/api/GetValiCode", params, new HttpManager.JsonResult() {
				
				@Override
				public void onSuccess(String jsonStr) {
					// An empty reply is ignored, so the countdown keeps running.
					if (!TextUtils.isEmpty(jsonStr)) {
						processValidCodeData(jsonStr);
					} 
				}
			});

		}
	}

	@SuppressLint("HandlerLeak")
	private class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				btnGetYangZhengMa.setText("(" + time + ")重新发送");
				time--;
				// Trace: the tick showing 0 leaves time at -1. It resets to 119, drops validCode,
				// unlocks the inputs and cancels the timer, which cannot be reused once cancelled.
				if (time == -1) {
					time = 119;
					validCode = null;
					btnGetYangZhengMa.setEnabled(true);
					etAccount.setEnabled(true);
					btnGetYangZhengMa.setText("获取验证码");
					timer.cancel();
					timer = null;
				}
			}
		}
	}

	/**
	 * 发送验证码完成
	 * 
	 * @param jsonStr json字符串
	 */
	private void processValidCodeData(String jsonStr) {
		Gson g = new Gson();
		
		Map<String, String> bean=g.fromJson(jsonStr, new TypeToken<Map<String, String>>(){}.getType());
		String  result = bean.get("Flag");
				
		if ("0".equals(result)) {
			Toast.makeText(activity, "获取验证码成功,注意查收短信", Toast.LENGTH_SHORT).show();
			validCode = bean.get("Code");
			LogUtils.d("验证码: validCode received");
		} else {
			// Undoes the countdown state so a new code can be requested right away.
			Toast.makeText(activity, "获取验证码失败!", Toast.LENGTH_SHORT).show();
			validCode = null;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			btnGetYangZhengMa.setText("获取验证码");
			btnGetYangZhengMa.setEnabled(true);
			etAccount.setEnabled(true);
		}
	}

	/**
	 * 发送用户注册信息到服务器
	 */
	private void sendUserAccountInfo2Server() {
		String phoneNumber = etAccount.getText().toString();
		String pwd = etPwd.getText().toString();
		String yangZhengMa = etYangZhengMa.getText().toString();
		Pattern pwdPattern = Pattern.compile("[a-zA-Z_0-9]{6,16}+");
		// The trimmed password is both validated and hashed, so "  abc123 " passes as "abc123".
		if (TextUtils.isEmpty(pwd) || !pwdPattern.matcher(pwd.trim()).matches()) {
			Toast.makeText(activity, "密码格式错误!(大小写英文字母,数字,下划线组成的6位数以上)",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yangZhengMa) || yangZhengMa.length() != 6
				|| !yangZhengMa.equals(validCode)) {
			Toast.makeText(activity, "验证码错误!", Toast.LENGTH_SHORT).show();
		} else {

			final LoadingDialog dialog = new LoadingDialog(getActivity());
			dialog.show();
			// Cleared before the request, so one code serves one submission; after a failed
			// registration a new code is needed.
			validCode = null;
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AccountName", phoneNumber);
				map.put("Password", MyUtils.encodeByMD5(pwd.trim()));
				map.put("LoginType", "1");

				HttpManager.sendPostRequest("http://service.example/api/RegUser", map,
						new HttpManager.JsonResult() {

							@Override
							public void onSuccess(String jsonStr) {

								Gson g = new Gson();
								ResponseBean response = g.fromJson(jsonStr,
										ResponseBean.class);
								// The dialog is dismissed whether or not the reply parsed.
								dialog.dismiss();
								// Flag 0 means registered; response.Code carries the new account
								// id handed to FillInfoFrag with the phone number.
								if (response != null && response.Flag == 0) {
									MobclickAgent.onEvent(activity, "Register");
									LoginAct ca = (LoginAct) activity;
									ca.getSupportFragmentManager()
											.popBackStack();
									Bundle args = new Bundle();
									args.putString(FillInfoFrag.KEY_ACCOUNTID,
											response.Code);
									args.putString(FillInfoFrag.KEY_PHONENUMBER,
											phoneNumber);
									ca.go2FillInfo(args);
								} else {
									// A null reply or any non-zero Flag is reported as an existing
									// user.
									Toast.makeText(activity, "该用户已经存在!",
											Toast.LENGTH_SHORT).show();
									resetCurrentView();
								}

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Stops the countdown, unlocks the number, clears the code and disables Done; time is left as
	 * is and reset to 119 on the next get-code click.
	 */
	private void resetCurrentView() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		etAccount.setEnabled(true);
		etYangZhengMa.setText("");
		btnGetYangZhengMa.setText("获取验证码");
		btnGetYangZhengMa.setEnabled(true);
		topBarActionText.setEnabled(false);
	}

	private void findView(View view) {
		topBar = (NormalTopBar) view.findViewById(R.id.top_bar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setVisibility(View.VISIBLE);
		topBar.setActionTextVisibility(true);
		topBar.setActionText("完成");
		topBar.setActionTextBackgroundResource(R.drawable.yuanjiao_red_gray_bt_selecter);
		topBar.setActionTextColor(MyUtils.getColor(R.color.white));
		topBar.getActionText().setEnabled(false);
		topBar.setVisibility(View.VISIBLE);
		topBar.setTitle(R.string.top_title_register);
		topBarActionText = topBar.getActionText();

		etAccount = (EditText) view.findViewById(R.id.et_sign_up_account);
		etPwd = (EditText) view.findViewById(R.id.et_sign_up_pwd);
		etYangZhengMa = (EditText) view
				.findViewById(R.id.et_sign_up_yanzhengma);
		btnGetYangZhengMa = (TextView) view
				.findViewById(R.id.et_sign_up_get_yanzhengma);
	}

	private void setListener() {
		topBarActionText.setOnClickListener(this);
		btnGetYangZhengMa.setOnClickListener(this);
		etAccount.addTextChangedListener(this);
		etPwd.addTextChangedListener(this);
		etYangZhengMa.addTextChangedListener(this);
	}

	/**
	 * Cancelling the timer stops further ticks from being posted once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {

		topBarActionText.setOnClickListener(null);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

}
