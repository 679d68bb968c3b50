/*
 * Reports whether the device has a connected Wi-Fi or mobile network. Each check takes the context
 * from MyUtils, asks ConnectivityManager about that one network type, and isConnected and
 * isNetworkAvailable just return checkNet.
 */
package com.jalnovo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 * 
 */
public class NetUtil {

	/**
	 * 判断手机是否有网
	 * @return
	 */
	public static boolean checkNet() {
		// Both checks run before the OR, so every call queries the connectivity service twice,
		// even when Wi-Fi is already up.
		boolean isWIFINet = isWifiConnection();
		boolean isMOBILENet = isMobileConnection();
		return isMOBILENet || isWIFINet;
	}

	public static boolean isConnected() {
		return checkNet();
	}

	public static boolean isNetworkAvailable() {
		return checkNet();
	}
	
	/**
	 * 是否WIFI网络可用
	 * 
	 * @return
	 */
	public static boolean isWifiConnection() {
		//上下文
		Context context = MyUtils.getContext();
		// 返回连接管理器
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 返回具体网络类型
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 判空
		if (networkInfo != null) {
			// 判断当前网络是否连接好了
			boolean isConnected = networkInfo.isConnected();

			return isConnected;
		} else {
			// getNetworkInfo gives null when the device has no network of this type, and that is
			// reported as not connected.
			return false;
		}
	}
	/**
	 * 是否移动网络可用
	 * 
	 * @return
	 */
	public static boolean isMobileConnection() {
		//上下文
		Context context = MyUtils.getContext();
		// 返回连接管理器
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Same lookup as the Wi-Fi check but for TYPE_MOBILE; a null result, as on a device
		// without mobile data, gives false.
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 判空
		if (networkInfo != null) {
			// 判断当前网络是否连接好了
			boolean isConnected = networkInfo.isConnected();
			return isConnected;
		} else {
			return false;
		}
	}
	
}
