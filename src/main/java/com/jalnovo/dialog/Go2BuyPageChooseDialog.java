/*
 * Shows a centred, fixed-size two-button prompt over an activity: the cancel button closes it, and
 * the confirm button runs the listener passed to the constructor. The listener is stored at
 * construction and wired in onCreate, so it must be supplied before the dialog is first shown.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.utils.MyUtils;

/**
 * 跳转购买页面弹出框
 * 
 */
public class Go2BuyPageChooseDialog extends Dialog implements View.OnClickListener {


	private View btnCancel;
	private TextView btnEnter;
	
	private View.OnClickListener listener;
	
	public Go2BuyPageChooseDialog(BaseActvity act,View.OnClickListener listener) {
		super(act, R.style.dialog_logout);
		// Only outside touches are ignored, so the back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = BaseActvity.windowWidth;
		setContentView(R.layout.dialog_choose_center_alert);
		
		// Forces the root panel to a 300 by 300 dp square, whatever size the layout file gives it.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(MyUtils.dip2px(300), MyUtils.dip2px(300));
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.diglog_choose_bottom);
		ll.setLayoutParams(mparams);
		btnCancel = findViewById(R.id.dialog_bottom_btn_cancel);
		btnEnter = (TextView) findViewById(R.id.dialog_bottom_btn_enter);
		
		btnCancel.setOnClickListener(this);
		
		// With a null listener the confirm button has no handler and does nothing. Confirm never
		// dismisses the dialog, so the listener must do that if it is needed.
		if (listener != null) {
			btnEnter.setOnClickListener(listener);
		}
		
		
	}

	
	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();
		}
		
	}

	

	
	
}
