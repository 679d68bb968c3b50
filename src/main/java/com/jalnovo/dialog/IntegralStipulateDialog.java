/*
 * Shows the points rules as a near-full-screen sheet pinned to the top, with a fixed title in the
 * top bar. The bar's back button, wired in initTopTitleBar, dismisses the dialog through onClick.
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
 * 积分规则
 * 
 */
public class IntegralStipulateDialog extends Dialog implements View.OnClickListener {

	private NormalTopBar topbar;

	public IntegralStipulateDialog(Context context) {
		super(context, R.style.dialog_logout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_my_intefral_stipulate_content);

		// The width is the full window width and the height is the window height minus 25 dp, both
		// read from BaseActvity's static window sizes.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth, BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);

		initTopTitleBar();
	}

	@Override
	public void onClick(View v) {
		// Clicks from anything other than the top bar's back image are ignored.
		if (v == topbar.getBackImageView()) {
			dismiss();
		}
	}

	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle("积分规则");
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}

}
