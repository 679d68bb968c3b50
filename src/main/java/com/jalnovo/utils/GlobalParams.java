/*
 * Holds app-wide values: a mutable update flag, a preferences key for the guide page, and the
 * current calendar year.
 */
package com.jalnovo.utils;

import java.util.Calendar;

/**
 * 全局参数
 */
public class GlobalParams {
	/**
	 * 是否有新版本
	 */
	public static boolean HAS_UPDATE = false;
	/**
	 * "setting"中记录引导页已看过, 之后直接进入主页
	 */
	public static final String SP_KEY_GO_2_MAIN_ACT = "go_2_main_act";

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
}
