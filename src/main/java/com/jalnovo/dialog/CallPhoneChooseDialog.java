/*
 * Shows a centered dialog that offers to call a phone number. The constructor keeps the number and
 * location. onCreate inflates the layout, sizes its panel and wires both buttons.
 * onAttachedToWindow writes the two texts. onClick either just dismisses, or starts a call intent
 * and then dismisses.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;

public class CallPhoneChooseDialog extends Dialog implements View.OnClickListener{

	private LinearLayout ll;
	private View btnCancel;
	private TextView btnCall;
	private TextView tvLoaction;
	private TextView tvPhoneNumber;
	
	private Context mContext;
	private String phoneNumber;
	private String location;
	
	/**
	 * Uses the dialog_logout style and turns off closing on outside touches, so taps beside the
	 * panel do not dismiss it.
	 */
	public CallPhoneChooseDialog(Context context,String phoneNumber,String location) {
		super(context, R.style.dialog_logout);
		mContext = context;
		this.phoneNumber = phoneNumber;
		this.location = location;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    WindowManager.LayoutParams params = getWindow().getAttributes();
	    params.gravity = Gravity.CENTER;
	    params.width = BaseActvity.windowWidth;
	    setContentView(R.layout.dialog_choose_center_call_phone);
	    
	    // The panel is four fifths of the static BaseActvity.windowWidth, e.g. 1080 px gives 864
	    // px, and it is as tall as its content.
	    FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth*4/5,
	    		FrameLayout.LayoutParams.WRAP_CONTENT);
	    ll = (LinearLayout) findViewById(R.id.diglog_choose_bottom);
	    ll.setLayoutParams(mparams);
	    
	    btnCancel = findViewById(R.id.dialog_bottom_btn_cancel);
	    btnCall = (TextView) findViewById(R.id.dialog_bottom_btn_call);
	    tvLoaction = (TextView) findViewById(R.id.dialog_bottom_btn_location_tv);
	    tvPhoneNumber = (TextView) findViewById(R.id.dialog_bottom_btn_phone_number_tv);
	    
	    btnCancel.setOnClickListener(this);
	    btnCall.setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		// Texts are filled here rather than in onCreate; a null or empty location or number is
		// shown as an empty string.
		tvLoaction.setText(TextUtils.isEmpty(location)?"":location);
		tvPhoneNumber.setText(TextUtils.isEmpty(phoneNumber)?"":phoneNumber);
		super.onAttachedToWindow();
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnCancel){
			this.dismiss();
		}else if(v == btnCall){
			if(!TextUtils.isEmpty(phoneNumber)){
				// ACTION_CALL dials at once without a dialer screen and on Android needs the
				// CALL_PHONE permission; with an empty number no intent is started, but the dialog
				// still closes.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
				mContext.startActivity(intent);
			}
			this.dismiss();
		}
	}
}
