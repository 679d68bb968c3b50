/*
 * Wait dialog built on the shared dialog style, with its layout supplied by the caller.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalnovo.R;

/**
 * 提交订单和支付时的等待框
 */
public class OrderPayingDialog extends Dialog {

	private int layoutId;

	public OrderPayingDialog(Context context, int layoutId) {
		super(context, R.style.dialog_logout);
		this.layoutId = layoutId;
		// This only stops outside taps from closing the dialog. The back key can still cancel it,
		// because cancelable is left at its default.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
	}
}
