/*
 * Shows the privacy statement as a near-full-screen sheet pinned to the top, titled from a string
 * resource. It closes only when the top bar's back button is pressed, and initTopTitleBar routes
 * that button's clicks to onClick.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;

/**
 * @ 隐私说明
 * 
 */
public class PrivacyDescDialog extends Dialog implements View.OnClickListener {

	private NormalTopBar topbar;
	private Context context;

	public PrivacyDescDialog(Context context) {
		super(context, R.style.dialog_logout);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_haf_private_desc);

		// Spans the full window width and the window height less 25 dp, both read from
		// BaseActvity's static fields.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth, BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);

		initTopTitleBar();
	}

	@Override
	public void onClick(View v) {
		// Only the top bar's back image closes the dialog; any other click source is ignored.
		if (v == topbar.getBackImageView()) {
			dismiss();
		}
		
	}

	

	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle(R.string.top_title_about_starlfe_private_desc);
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}
	
}
