/*
 * Sends debug and error messages to the Android log under one fixed tag. debug, log and print
 * forward to d, and error forwards to e.
 */
package com.jalnovo.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
	private static final String TAG = "jalnovo";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void debug(String msg) {
		d(msg);
	}

	public static void log(String msg) {
		d(msg);
	}

	public static void print(String msg) {
		d(msg);
	}

	public static void error(String msg) {
		e(msg);
	}
}
