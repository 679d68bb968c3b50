/*
 * Shows a caller-chosen layout as a dialog pinned to the bottom of the window and spanning
 * BaseActvity.windowWidth, with its bottom panel sized to that width by 265 dp. The cancel button
 * dismisses it. The caller attaches listeners to up to five other buttons, and must do so after
 * the first show(), because only onCreate sets the content view that those lookups search.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.utils.MyUtils;

public class ShareChooseDialog extends Dialog {

	/**
	 * Layout resource inflated in onCreate. It must hold diglog_choose_bottom as a LinearLayout,
	 * plus dialog_bottom_btn_cancel and dialog_bottom_btn_1 to 5.
	 */
	private int layoutId;
	private LinearLayout ll;

	public ShareChooseDialog(Context context, int layoutId) {
		super(context, R.style.dialog_logout);
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = BaseActvity.windowWidth;
		setContentView(layoutId);
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(BaseActvity.windowWidth, MyUtils.dip2px(265));
		ll = (LinearLayout) findViewById(R.id.diglog_choose_bottom);
		ll.setLayoutParams(mparams);
		findViewById(R.id.dialog_bottom_btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareChooseDialog.this.dismiss();
			}
		});
	}

	public void setButton1ClickListener(View.OnClickListener l) {
		findViewById(R.id.dialog_bottom_btn_1).setOnClickListener(l);
	}

	public void setButton2ClickListener(View.OnClickListener l) {
		findViewById(R.id.dialog_bottom_btn_2).setOnClickListener(l);
	}

	public void setButton3ClickListener(View.OnClickListener l) {
		findViewById(R.id.dialog_bottom_btn_3).setOnClickListener(l);
	}

	public void setButton4ClickListener(View.OnClickListener l) {
		findViewById(R.id.dialog_bottom_btn_4).setOnClickListener(l);
	}

	public void setButton5ClickListener(View.OnClickListener l) {
		findViewById(R.id.dialog_bottom_btn_5).setOnClickListener(l);
	}

}
