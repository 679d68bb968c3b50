/*
 * Shows one system message, with its title, body and a reformatted timestamp, in a
 * near-full-screen sheet pinned to the top that the top bar's back button closes. The message bean
 * must be passed through setMessageNotificationBean before the dialog is shown. onStart reads it
 * each time the dialog starts, after onCreate has bound the text views.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.MessageNotificationBean;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;

/**
 * 系统消息内容
 * 
 */
public class NotificationContentDialog extends Dialog implements
                                                     View.OnClickListener {

	private NormalTopBar topbar;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvDate;
	private MessageNotificationBean bean;

	public NotificationContentDialog(Context context) {
		super(context, R.style.dialog_logout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().getAttributes().gravity = Gravity.TOP;
		setContentView(R.layout.dialog_notification_content);

		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth,BaseActvity.windowHeight - MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);

		initTopTitleBar();
		initContentView();
	}

	@Override
	public void onClick(View v) {
		if (v == topbar.getBackImageView()) {
			dismiss();
		}
	}

	/**
	 * If the bean is null or was never set, onStart fails with a null pointer.
	 */
	public void setMessageNotificationBean(MessageNotificationBean bean) {
		this.bean = bean;
	}

	private void initContentView() {
		tvContent = (TextView) findViewById(R.id.dialog_notification_content_tv);
		tvTitle = (TextView) findViewById(R.id.dialog_notification_title_tv);
		tvDate = (TextView) findViewById(R.id.dialog_notification_date_tv);
	}

	@Override
	protected void onStart() {
		tvTitle.setText(bean.Title);
		tvContent.setText(bean.Content);
		// CreateTime is split at "T" into a day part and a time part, and the time part is then
		// split at ":". A value like aTbb:cc:dd is shown as "bb:cc  a". A value lacking "T" or ":"
		// throws an index error.
		String[] strs1 = bean.CreateTime.split("T");
		String[] strs2 = strs1[1].split(":");
		tvDate.setText(strs2[0]+":"+strs2[1]+"  "+strs1[0]);
		super.onStart();
	}

	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle("系统消息");
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
	}

}
