/*
 * Shows the contact page as a near-full-screen sheet pinned to the top, titled from a string
 * resource. Only the top bar's back button dismisses it; its clicks reach onClick because
 * initTopTitleBar registers this dialog as the listener.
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
 * @ 联系StarLife
 * 
 */
public class LinkStarlifeDialog extends Dialog implements View.OnClickListener {

	private NormalTopBar topbar;

	private Context context;

	public LinkStarlifeDialog(Context context) {
		super(context, R.style.dialog_logout);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_haf_link_starlife);

		// Sized to the full window width and the window height less 25 dp, using BaseActvity's
		// static window sizes.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth, BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);

		initTopTitleBar();
	}

	@Override
	public void onClick(View v) {
		if (v == topbar.getBackImageView()) {
			dismiss();
		}

	}

	/**
	 * Must run after setContentView, since it looks up the bar in the inflated layout.
	 */
	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle(R.string.top_title_about_starlfe_lian_xi_starlife);
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}

}
