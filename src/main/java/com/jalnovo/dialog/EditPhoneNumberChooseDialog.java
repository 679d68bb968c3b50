/*
 * A top-anchored dialog that binds a phone number to an account in two server steps. The get-code
 * button starts a 120-second countdown and asks the server to text a code. The top bar's action
 * text then checks the typed six-digit code against the one the server returned before it posts
 * the binding. A Timer thread ticks once a second into MHandler, which updates the button on the
 * UI thread and restores the inputs when the count runs out. validCode is shared by the server
 * callback, the countdown and the binding step, with -1 meaning no usable code, and
 * afterTextChanged enables the get-code and done controls only while their inputs are valid.
 */
package com.jalnovo.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NormalTopBar;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 编辑给手机信息Dialog
 * 
 */
public class EditPhoneNumberChooseDialog extends Dialog implements OnClickListener, TextWatcher {
	private NormalTopBar topbar;
	private Context context;
	private EditText phoneNumberEdit;
	private EditText yangZhengMaEdit;
	private TextView btnGetYangZhengMa;
	private Pattern phonePattern;
	/**
	 * Set from the server reply in processValidCodeData; it returns to -1 on a failed request,
	 * when the countdown expires, and once a typed code has passed the check in
	 * bindUserMobiForNet.
	 */
	private int validCode = -1;//验证码
	/**
	 * Seconds left shown on the button; MHandler shows the value and then decrements it, so
	 * starting at 119 gives 120 ticks (119 down to 0) before the reset.
	 */
	private int time = 119;
	private Timer timer;
	private Handler handler;
	private String accountId;
	private TextView phoneTextView;
	public EditPhoneNumberChooseDialog(Context context,TextView textView,String accountId) {
		super(context, R.style.dialog_logout);
		this.context = context;
		phoneTextView = textView;
		this.accountId = accountId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is pinned to the top, and the root layout is sized to the full window width
		// and the window height less 25dp.
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_choose_edit_to_moblie);
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(
				BaseActvity.windowWidth, BaseActvity.windowHeight
						- MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);
		// The title bar is set up first because onClick compares the clicked view against its back
		// and action views.
		initTopTitleBar();
		initContentView();
	}

	@Override
	public void onClick(View v) {
		if (v == topbar.getBackImageView()) {
			dismiss();
		} else if(v == btnGetYangZhengMa){
			if (!NetUtil.checkNet()) {
				Toast.makeText(context,
						MyUtils.getString(R.string.setting_check_net),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A new Timer is made after each reset, because a cancelled Timer cannot schedule
			// again.
			if (timer == null) {
				timer = new Timer(false);
			}
			if (handler == null) {
				handler = new MHandler();
			}
			// The first tick fires at once and then every 1000 ms; the TimerTask runs on the
			// timer's background thread, so it only posts what=1 and leaves all view changes to
			// the handler.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 0, 1000);
			// Locking both the button and the phone box is also the state afterTextChanged
			// requires before it will enable the done action.
			btnGetYangZhengMa.setEnabled(false);
			phoneNumberEdit.setEnabled(false);
			informServerSendYangZhengMa2Phone();
		} else if(v == topbar.getActionText()){
			bindUserMobiForNet();
		}
	}
	
	/**
	 * Rejects the typed code with a toast and sends no request when it is empty, is not exactly
	 * six characters, or differs from validCode; with validCode 123456, typing 123456 passes and
	 * 12345 fails on length.
	 */
	private void bindUserMobiForNet() {
		String yangZhengMa = yangZhengMaEdit.getText().toString();
		boolean isTrue = TextUtils.isEmpty(yangZhengMa) || yangZhengMa.length() != 6;
		if(isTrue || (validCode != Integer.valueOf(yangZhengMa)) ){
			Toast.makeText(context, "验证码错误!", Toast.LENGTH_SHORT).show();
			return;
		}
		validCode = -1;//重置，验证码只能使用一次
		final String phoneNumber = phoneNumberEdit.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AccountID", accountId);
		map.put("Mobile", phoneNumber);
		HttpManager.sendPostRequest("http://service.example/api/BindUserMobi",
				map, new JsonResult() {

			@Override
			public void onSuccess(String jsonStr) {
				// The binding endpoint reports success with Flag 0; only then are the caller's
				// TextView and the stored current user updated, and the dialog closes on either
				// outcome.
				if(new Gson().fromJson(jsonStr, ResponseBean.class).Flag == 0){//绑定成功后
					phoneTextView.setText(phoneNumber);
					//更新本地用户信息对象
					User currentUser = DBManager.newInstance().getCurrentUser();
					if(currentUser != null){
						currentUser.setMobil(phoneNumber);
						try {
							// A failed local save only shows a toast; the caller's TextView
							// already shows the new number by then.
							DBManager.newInstance().getDbUtils().saveOrUpdate(currentUser);
						} catch (DbException e) {
							Toast.makeText(context, "保存本地用户信息失败!", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(context, "网络异常,绑定失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		});
	}

	/**
	 * 通知服务器发送验证码到手机
	 */
	private void informServerSendYangZhengMa2Phone(){
		String phoneNumber = phoneNumberEdit.getText().toString();
		// Returns without contacting the server when the number is empty or fails phonePattern;
		// the countdown started in onClick keeps running in that case.
		boolean isTrue = TextUtils.isEmpty(phoneNumber) || !phonePattern.matcher(phoneNumber).matches();
		if(isTrue){
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Mobil", phoneNumber);
		HttpManager.sendPostRequest("http://service.example/api/GetValiCode",
				params, new JsonResult() {
					
					@Override
					public void onSuccess(String jsonStr) {
						if(!TextUtils.isEmpty(jsonStr)){
							processValidCodeData(jsonStr);
						}
					}
				});
	}
	/**
	 * 处理返回的验证码的JSON字符串
	 * @param jsonStr 服务器返回的JSON
	 */
	private void processValidCodeData(String jsonStr) {
		Gson g = new Gson();
		// The reply is read as a map of integer fields: Flag 0 stores Code as the expected value,
		// Flag -1 resets the countdown and inputs as if it had expired, and any other flag changes
		// nothing.
		Map<String, Integer> bean = g.fromJson(jsonStr, new TypeToken<Map<String, Integer>>() {}.getType());
		int result = bean.get("Flag");
		if(result == 0){
			Toast.makeText(context, "获取验证码成功,注意查收短信", Toast.LENGTH_SHORT).show();
			validCode = bean.get("Code");
		} else if(result == -1){
			Toast.makeText(context, "获取验证码失败!", Toast.LENGTH_SHORT).show();
			validCode = -1;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			time = 119;
			phoneNumberEdit.setEnabled(true);
			btnGetYangZhengMa.setText("获取验证码");
			btnGetYangZhengMa.setEnabled(true);
		}
	}

	/**
	 * Created on the UI thread in onClick, so handleMessage runs there and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private class MHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				btnGetYangZhengMa.setText("(" + time + ")重新发送");
				// The label is set before the decrement, so the last label shown is (0); the next
				// decrement to -1 ends the countdown, drops validCode and re-enables the inputs.
				time--;
				if (time == -1) {
					time = 119;
					validCode = -1;
					btnGetYangZhengMa.setEnabled(true);
					phoneNumberEdit.setEnabled(true);
					btnGetYangZhengMa.setText("获取验证码");
					timer.cancel();
					timer = null;
				}
			}			
		}		
	}
	/**
	 * 初始化内容视图
	 */
	private void initContentView() {
		phoneNumberEdit = (EditText) findViewById(R.id.dialog_choose_phone_edit);
		yangZhengMaEdit = (EditText) findViewById(R.id.dialog_choose_phone_yangzhengma_edit);
		btnGetYangZhengMa = (TextView) findViewById(R.id.dialog_choose_phone_get_yanzhengma_btn);
		btnGetYangZhengMa.setOnClickListener(this);
		
		phoneNumberEdit.addTextChangedListener(this);
		yangZhengMaEdit.addTextChangedListener(this);
		
		//以1开头，第二位数(3或5或8)，后面任意数,字节规定11数字
		String regex = "^[1][358]\\d{9}$";
		// The pattern needs 1, then one of 3, 5 or 8, then nine digits, 11 in all: 13812345678
		// matches and 12812345678 does not.
		phonePattern = Pattern.compile(regex);
		
		// The text watcher is attached before this prefill, so a valid stored number enables the
		// get-code button straight away.
		CharSequence cStr = phoneTextView.getText();//初始化手机号码
		if(!TextUtils.isEmpty(cStr)){
			phoneNumberEdit.setText(cStr);
			phoneNumberEdit.setSelection(cStr.length());
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle("绑定手机号码");
		topbar.setBackVisibility(true);
		//返回键监听
		topbar.setOnBackListener(this);
		topbar.setActionTextVisibility(true);
		topbar.setActionText("完成");
		topbar.setActionTextColor(MyUtils.getColorStateList(R.color.text_color_red_or_gray));
		topbar.setActionTextEnabled(false);
		topbar.setOnActionListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Compared by identity to tell which of the two watched boxes changed, since one watcher
		// serves both.
		if(phoneNumberEdit.getText() == s){//如果是修改手机号码的编辑框
			btnGetYangZhengMa.setEnabled(phonePattern.matcher(s.toString()).matches());
		} else if(yangZhengMaEdit.getText() == s){//修改验证码
			boolean btnGetEnabled = btnGetYangZhengMa.isEnabled();
			boolean phoneEditEnabled = phoneNumberEdit.isEnabled();
			//如果验证码按钮和手机输入框都不能编辑，并且长度为6，完成按钮才有效
			if(!btnGetEnabled && !phoneEditEnabled){
				String yangzhengMa = s.toString();
				if(yangzhengMa.length() == 6){
					topbar.setActionTextEnabled(true);
				} else {
					topbar.setActionTextEnabled(false);
				}
			}
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Stops the timer so no more ticks reach the handler after the dialog leaves the window,
		// and detaches the action listener.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		topbar.setOnActionListener(null);
		super.onDetachedFromWindow();
	}
}
