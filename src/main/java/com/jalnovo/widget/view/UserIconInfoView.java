/*
 * Shows a user's avatar, name with an optional verification badge, time and an optional
 * description in one header row. bindUser sets the avatar, name, badge and time. The two
 * description variants call it with no badge and then fill the description.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.core.ImageLoader;
import com.jalnovo.utils.DisplayUtil;

public class UserIconInfoView extends RelativeLayout {

	public UserIconInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.widget_user_icon_info,
				this);

		headView = (ImageView) findViewById(R.id.list_item_recreation_img_head);
		nameView = (TextView) findViewById(R.id.list_item_recreation_name);
		descView = (TextView) findViewById(R.id.list_item_recreation_desc);
		timeView = (TextView) findViewById(R.id.list_item_recreation_time);

		setOnClickListener(new UserInfoClickListener(this));
	}

	Context context;

	private ImageView headView;
	private TextView nameView;
	private TextView descView;
	private TextView timeView;

	/**
	 * Holds -1 until bindUser stores the bound account id.
	 */
	int accountId = -1;

	public void bindUser(int mAccountId, String iconPath, String accountName,
			String time, int isverify) {
		accountId = mAccountId;
		// An empty icon path falls back to the default avatar, so a recycled header never keeps an
		// old picture.
		if (TextUtils.isEmpty(iconPath))
			headView.setImageResource(R.drawable.comment_user_default);
		else
			ImageLoader.display(headView, iconPath);

		nameView.setText(accountName);

		// Badge codes: 1 is orange and 2 is blue; any other value clears the drawable.
		if (isverify == 1) {
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					DisplayUtil.getDrawable(R.drawable.social_icon_orange), null);
		} else if (isverify == 2) {
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					DisplayUtil.getDrawable(R.drawable.social_icon_blue), null);
		} else {
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}

		// Each 'T' becomes a space and the first 16 characters are kept. A non-empty time shorter
		// than 16 characters makes substring throw, and an empty one leaves the previous text in
		// place.
		if (!TextUtils.isEmpty(time))
			timeView.setText(time.replace("T", " ").substring(0, 16));
	}

	public void bindUserWithDesc(int mAccountId, String iconPath,
			String accountName, String time, String desc) {
		bindUser(mAccountId, iconPath, accountName, time, 0);
		descView.setText(TextUtils.isEmpty(desc) ? "" : desc);
	}

	public void bindUserWithDescIcon(int mAccountId, String iconPath,
			String accountName, String time, String desc, int iconResId) {
		bindUser(mAccountId, iconPath, accountName, time, 0);
		descView.setText(TextUtils.isEmpty(desc) ? "" : desc);
		descView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				DisplayUtil.getDrawable(iconResId), null);
	}
}
