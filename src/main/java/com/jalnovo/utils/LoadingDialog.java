/*
 * A ProgressDialog whose second constructor sets the message at creation, so callers need not call
 * setMessage.
 */
package com.jalnovo.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
