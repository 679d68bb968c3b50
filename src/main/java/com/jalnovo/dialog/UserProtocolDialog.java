/*
 * Shows the user-protocol layout as a dialog anchored to the top of the window. Its inner
 * LinearLayout spans the full window width and the window height less 25 dp, and its top bar
 * carries a title and a back button that closes the dialog.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;

/**
 * 用户协议
 */
public class UserProtocolDialog extends Dialog implements View.OnClickListener {

	private NormalTopBar topbar;
	private Context context;

	public UserProtocolDialog(Context context) {
		super(context, R.style.dialog_logout);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP;
		setContentView(R.layout.dialog_haf_user_protocol);
		// For example, with windowHeight 1920 and dip2px(25) returning 75, the panel is 1845 px
		// tall.
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth, BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);
		initTopTitleBar();
	}

	@Override
	public void onClick(View v) {
		// Only the back image view dismisses the dialog; initTopTitleBar registers this dialog as
		// the bar's back listener.
		if (v == topbar.getBackImageView()) {
			dismiss();
		}
	}

	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle(R.string.top_title_about_starlfe_user_protocol);
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}

}
