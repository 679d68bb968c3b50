/*
 * Bottom-anchored, full-width dialog with a scroll picker of five refund reasons. The picker
 * updates the chosen reason through onSelect. Any button dismisses the dialog, but only the
 * confirm button passes the current reason to the callback.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.widget.RefundMessagePickView;
import com.jalnovo.widget.SelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 滚动选择退款原因, 确定后交给callback
 */
public class RefundMessageDialog extends Dialog implements View.OnClickListener, SelectListener {

	/**
	 * 选定的退款原因
	 */
	public interface Callback {
		void onRefundMessage(String reason);
	}

	private int layoutId;
	/**
	 * This is called only from the confirm button and is never null-checked, so callers must pass
	 * a non-null callback.
	 */
	private Callback callback;
	private List<String> reasons = new ArrayList<String>(Arrays.asList("不想要了", "商品与描述不符", "其他原因", "质量问题", "发错货"));
	private String reason;

	public RefundMessageDialog(Context context, int layoutId, Callback callback) {
		super(context, R.style.dialog_logout);
		this.layoutId = layoutId;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = BaseActvity.windowWidth;
		getWindow().setAttributes(params);
		RefundMessagePickView pickView = (RefundMessagePickView) findViewById(R.id.dialog_refund_message_pick);
		pickView.setData(reasons);
		pickView.setOnSelectListener(this);
		// The default reason is reasons.get(5 / 2), which is index 2 of the five. Confirming
		// without an onSelect call returns that entry.
		reason = reasons.get(reasons.size() / 2);
		findViewById(R.id.dialog_refund_message_tv_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_refund_message_tv_sure).setOnClickListener(this);
	}

	@Override
	public void onSelect(String text) {
		reason = text;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Cancel just dismisses. Confirm dismisses first and then delivers the reason.
		if (v.getId() == R.id.dialog_refund_message_tv_sure) {
			callback.onRefundMessage(reason);
		}
	}
}
