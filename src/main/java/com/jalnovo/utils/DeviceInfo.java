/*
 * Supplies the device id and keeps order data in the "setting" preferences so it survives leaving
 * the app for payment. PayHelper reads the order path back after a successful Alipay payment.
 */
package com.jalnovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备号, 以及跨越微信支付保存的订单信息
 */
public class DeviceInfo {
	private static final String KEY_ORDER_PATH = "order_path";
	private static final String KEY_PAY_TYPE = "pay_type";

	public static String getMachineNo() {
		return MyUtils.getIMEI(MyUtils.getContext(), null);
	}

	public static String getMachineId() {
		return getMachineNo();
	}

	private static SharedPreferences getSp() {
		return MyUtils.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/**
	 * 保存下单返回的订单路径, 即逗号分隔的订单id
	 */
	public static void setOrderPath(String path) {
		// commit writes synchronously, so the value is on disk before the payment app takes over.
		getSp().edit().putString(KEY_ORDER_PATH, path).commit();
	}

	public static String getOrderPath() {
		// Null when nothing has been saved.
		return getSp().getString(KEY_ORDER_PATH, null);
	}

	public static String getOrderIds() {
		return getOrderPath();
	}

	public static void setPayType(String payType) {
		getSp().edit().putString(KEY_PAY_TYPE, payType).commit();
	}
}
