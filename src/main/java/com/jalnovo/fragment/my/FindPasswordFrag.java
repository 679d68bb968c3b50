/*
 * Runs a two-step password reset screen hosted by LoginAct. In step one, a phone number is checked
 * against IsUserExist. If it is registered, a 120-tick countdown starts (a Timer posting messages
 * to MHandler) and GetValiCode is asked to text a code, which the reply also returns into
 * validCode. toNextStep compares the typed code with validCode and swaps step1 for step2.
 * enterModificationPassword then posts the MD5 of the new password to ResetUserPassword.
 * afterTextChanged enables the top-bar action only when the visible step's fields are filled, and
 * onDestroy stops the timer and drops queued ticks.
 */
package com.jalnovo.fragment.my;

import android.annotation.SuppressLint;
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
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NormalTopBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class FindPasswordFrag extends BaseFragment implements TextWatcher, View.OnClickListener {

	private EditText etAccount, etYangZhengMa, etNewPwd, etReNewPwd;
	private TextView btnGetYangZhengMa, topBarActionText;
	private NormalTopBar topBar;
	/**
	 * Code from the last successful GetValiCode reply; it is null before any reply, after the
	 * countdown expires or after a failed request, so no typed code can equal it then.
	 */
	private String validCode = null;
	private View step1, step2;
	private Timer timer;
	/**
	 * Seconds shown on the resend button; starting at 119 gives labels 119 down to 0, i.e. 120
	 * one-second ticks.
	 */
	private int time = 119;
	private Handler handler;

	@Override
	@SuppressLint("InflateParams")
	public View initView(LayoutInflater inflater) {
		// Inflated without a parent, hence the InflateParams suppression.
		View view = inflater.inflate( R.layout.fra_find_password, null );
		findView( view );
		setListener();
		return view;
	}

	@Override
	public void initData() {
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
		// Step one counts as showing only when step1 is visible and step2 invisible; any other
		// combination is treated as step two.
		if (step1.getVisibility() == View.VISIBLE
				&& step2.getVisibility() == View.INVISIBLE) {
			String strAccount = etAccount.getText().toString();
			String strYanZhengMa = etYangZhengMa.getText().toString();
			// Compares Editable identity to see which field fired, so only account edits re-check
			// the get-code button.
			if (s == etAccount.getText()) {
				btnGetYangZhengMa.setEnabled(MyUtils
						.matcherPhoneNumber(strAccount));
			}
			// Next stays disabled while the account field or the get-code button is still enabled;
			// both are disabled only once a code request has started. Example: number and code
			// typed, but the countdown expired and re-enabled the account field, so Next is
			// disabled again.
			if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strYanZhengMa)
					|| etAccount.isEnabled() || btnGetYangZhengMa.isEnabled()) {
				if (topBarActionText.isEnabled()) {
					topBarActionText.setEnabled(false);
				}
			} else {
				if (!topBarActionText.isEnabled()) {
					topBarActionText.setEnabled(true);
				}
			}
		} else {
			String strNewPwd = etNewPwd.getText().toString();
			String strReNewPwd = etReNewPwd.getText().toString();
			if (TextUtils.isEmpty(strNewPwd) || TextUtils.isEmpty(strReNewPwd)) {
				if (topBarActionText.isEnabled()) {
					topBarActionText.setEnabled(false);
				}
			} else {
				if (!topBarActionText.isEnabled()) {
					topBarActionText.setEnabled(true);
				}
			}
		}
	}

	/**
	 * TimerTask runs off the view thread, so ticks are posted here and the button is updated by
	 * this handler.
	 */
	@SuppressLint("HandlerLeak")
	private class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// With no network a tick only shows a toast and skips the decrement, so the
				// countdown pauses while offline.
				if (!NetUtil.checkNet()) {
					Toast.makeText(activity,
							MyUtils.getString(R.string.setting_check_net),
							Toast.LENGTH_SHORT).show();
				} else {
					btnGetYangZhengMa.setText("(" + time + ")重新发送");
					time--;
					// Trace: the tick that shows 0 leaves time at -1. It then restores 119, drops
					// validCode so the old code is refused, unlocks the inputs and cancels the
					// timer. The timer is nulled because a cancelled java.util.Timer cannot
					// schedule again.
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
	}

	@Override
	public void onClick(View v) {
		// The same action text acts as Next in step one and as Confirm in step two.
		if (v == topBarActionText) {
			if (step1.getVisibility() == View.VISIBLE
					&& step2.getVisibility() == View.INVISIBLE) {// 下一步
				toNextStep();
			} else {// 确定
				enterModificationPassword();
			}
		} else if (v == btnGetYangZhengMa) {// 获取验证码
			getIsUserExistForNet();
		} else if (v == topBar.getBackImageView()) {
			activity.onBackPressed();
		}
	}

	/**
	 * 判断该账号是否存在
	 */
	private void getIsUserExistForNet() {
		String strAccount = etAccount.getText().toString();
		// The phone format is checked locally before any request is sent.
		if (!MyUtils.matcherPhoneNumber(strAccount)) {
			Toast.makeText(activity, "手机号码格式错误!", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AccountName", strAccount);
			HttpManager.sendPostRequest("http://service.example/api/IsUserExist", params, new HttpManager.JsonResult(){
	
				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					if (bean == null) {
						return;
					}
					// Flag -1 means the account is not registered; any other parsed value starts
					// the countdown and requests a code.
					if(bean.Flag == -1){
						Toast.makeText(activity, "该用户未注册!", Toast.LENGTH_SHORT).show();
					}else{
						if (timer == null) {
							timer = new Timer(false);
						}
						if (handler == null) {
							handler = new MHandler();
						}
						time = 119;
						// Zero delay makes the first tick fire at once, then every 1000 ms.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);

							}
						}, 0, 1000);

						// Locking the number and button keeps it fixed for this code and is what
						// lets afterTextChanged enable Next on the next edit.
						btnGetYangZhengMa.setEnabled(false);
						etAccount.setEnabled(false);
						informServerSendYangZhengMa2Phone();
					}
					
				}});
		}
	}

	/**
	 * 输入修改后的密码 并将参数传给服务器更改
	 */
	private void enterModificationPassword() {
		String strAccount = etAccount.getText().toString();
		String strNewPwd = etNewPwd.getText().toString();
		String strReNewPwd = etReNewPwd.getText().toString();
		// 6 to 16 letters, digits or underscores; e.g. "abc12" (5 chars) fails, "abc_123" passes.
		Pattern pwdPattern = Pattern.compile("[a-zA-Z_0-9]{6,16}+");
		if (TextUtils.isEmpty(strNewPwd) || !pwdPattern.matcher(strNewPwd).matches()) {
			Toast.makeText(activity, "密码格式错误!(大小写英文字母,数字,下划线组成的6位数以上)",
					Toast.LENGTH_SHORT).show();
		} else if (!strNewPwd.equals(strReNewPwd)) {
			Toast.makeText(activity, "两次输入密码不一致!", Toast.LENGTH_SHORT).show();
		} else if (strNewPwd.equals(strReNewPwd)) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AccountName", strAccount);
				// Only the MD5 of the new password is sent, keyed by the locked account number.
				map.put("Password", MyUtils.encodeByMD5(strNewPwd));
				HttpManager.sendPostRequest("http://service.example/api/ResetUserPassword", map, new HttpManager.JsonResult() {
					
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean resp = g.fromJson(jsonStr, ResponseBean.class);
						// Flag 1 pops this fragment, hides the keyboard and opens sign-in; -1 and
						// 0 toast; other values do nothing.
						if (resp.Flag == 1) {
							LoginAct ca = (LoginAct) activity;
							ca.getSupportFragmentManager().popBackStack();
							MyUtils.hiddenKeyboard(activity);
							ca.go2SignIn();
						} else if (resp.Flag == -1) {
							Toast.makeText(activity, "该账户不存在!", Toast.LENGTH_SHORT)
									.show();
						} else if (resp.Flag == 0) {
							Toast.makeText(activity, "重置密码失败!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 验证码是否正确
	 */
	private void toNextStep() {
		String phoneNumber = etAccount.getText().toString();
		String yangZhengMa = etYangZhengMa.getText().toString();
		if (!MyUtils.matcherPhoneNumber(phoneNumber)) {
			Toast.makeText(activity, "手机号码格式错误!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yangZhengMa) || yangZhengMa.length() != 6
				|| !yangZhengMa.equals(validCode)) {
			Toast.makeText(activity, "验证码格式错误!", Toast.LENGTH_SHORT).show();
		} else {
			topBarActionText.setText("确定");
			// Confirm starts disabled; afterTextChanged enables it once both password fields have
			// text.
			topBarActionText.setEnabled(false);
			step1.setVisibility(View.INVISIBLE);
			step2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送验证码
	 */
	private void informServerSendYangZhengMa2Phone() {
		String phoneNumber = etAccount.getText().toString();
		if (!TextUtils.isEmpty(phoneNumber)
				&& MyUtils.matcherPhoneNumber(phoneNumber)) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Mobil", phoneNumber);

			HttpManager.sendPostRequest("http://service.example/api/GetValiCode", params, new HttpManager.JsonResult() {
				
				@Override
				public void onSuccess(String jsonStr) {
					// An empty reply is ignored, leaving the countdown running with validCode
					// unchanged.
					if (!TextUtils.isEmpty(jsonStr)) {
						processValidCodeData(jsonStr);
					}
				}
			});

		}

	}

	/**
	 * 发送验证码完成
	 * 
	 * @param jsonStr json字符串
	 */
	private void processValidCodeData(String jsonStr) {
		Gson g = new Gson();
		
		// This reply is read as a string map, so Flag is compared as the text "0", unlike the
		// integer Flag of ResponseBean.
		Map<String, String> bean=g.fromJson(jsonStr, new TypeToken<Map<String, String>>(){}.getType());
		String  result = bean.get("Flag");
				
		if ("0".equals(result)) {
			Toast.makeText(activity, "获取验证码成功,注意查收短信", Toast.LENGTH_SHORT).show();
			validCode = bean.get("Code");
			LogUtils.d("验证码: validCode received");
		} else {
			// The failure path undoes the countdown state so the user can request again at once.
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

	private void findView(View view) {
		topBar = (NormalTopBar) view.findViewById(R.id.top_bar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setVisibility(View.VISIBLE);
		topBar.setActionTextVisibility(true);
		topBar.setActionText("下一步");
		topBar.setActionTextBackgroundResource(R.drawable.yuanjiao_red_gray_bt_selecter);
		topBar.setActionTextColor(MyUtils.getColor(R.color.white));
		// The action starts disabled; it is cached only after the top bar is configured.
		topBar.getActionText().setEnabled(false);
		topBar.setVisibility(View.VISIBLE);
		topBar.setTitle(R.string.top_title_find_password);
		topBarActionText = topBar.getActionText();

		step1 = view.findViewById(R.id.et_find_pwd_step_1);
		etAccount = (EditText) view.findViewById(R.id.et_find_pwd_account);
		etYangZhengMa = (EditText) view.findViewById(R.id.et_find_pwd_yanzhengma);
		btnGetYangZhengMa = (TextView) view.findViewById(R.id.et_find_pwd_get_yanzhengma);
		step2 = view.findViewById(R.id.et_find_pwd_step_2);
		etNewPwd = (EditText) view.findViewById(R.id.et_find_pwd_new);
		etReNewPwd = (EditText) view.findViewById(R.id.et_find_pwd_renew);
	}

	private void setListener() {
		// All four inputs share afterTextChanged, which branches on the visible step.
		etAccount.addTextChangedListener(this);
		etYangZhengMa.addTextChangedListener(this);
		etNewPwd.addTextChangedListener(this);
		etReNewPwd.addTextChangedListener(this);
		btnGetYangZhengMa.setOnClickListener(this);
		topBarActionText.setOnClickListener(this);
	}

	/**
	 * Cancelling the timer and removing queued what=1 messages stops ticks from touching views
	 * after destroy.
	 */
	@Override
	public void onDestroy() {

		topBarActionText.setOnClickListener(null);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeMessages(1);
		}
		super.onDestroy();
	}

}
