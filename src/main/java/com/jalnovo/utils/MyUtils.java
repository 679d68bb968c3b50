/*
 * Static helpers, most of which reach the application context and main-thread handler through
 * MyApplication. They cover main-thread posting, resource lookup, dip conversion, keyboard
 * control, count and price formatting, MD5, stream reading, phone checks and bitmap scaling and
 * blurring. Many methods are aliases that forward to one implementation, so changing that
 * implementation changes every alias.
 */
package com.jalnovo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.jalnovo.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 常用工具类: 上下文、主线程、资源、尺寸、键盘、格式化
 */
public class MyUtils {

	public static Context getContext() {
		return MyApplication.getContext();
	}

	public static Handler getHandler() {
		return MyApplication.getHandler();
	}

	public static Handler getMainHandler() {
		return getHandler();
	}

	/**
	 * Compares the calling thread's Linux thread id with the main-thread id recorded by
	 * MyApplication.
	 */
	public static boolean isMainThread() {
		return Process.myTid() == MyApplication.getMainThreadId();
	}

	/**
	 * 在主线程执行, 已在主线程时直接执行
	 */
	public static void runInMainThread(Runnable runnable) {
		// On the main thread the runnable runs synchronously and finishes before this returns;
		// from any other thread it is queued and this returns at once.
		if (isMainThread()) {
			runnable.run();
		} else {
			getHandler().post(runnable);
		}
	}

	public static void runOnUiThread(Runnable runnable) {
		runInMainThread(runnable);
	}

	/**
	 * 交给主线程的消息队列稍后执行
	 */
	public static void runTask(Runnable runnable) {
		// Unlike runInMainThread, this always posts, even from the main thread, so the runnable
		// runs only after the current message finishes.
		getHandler().post(runnable);
	}

	/** dip转px */
	public static int dip2px(double dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dip gives
		// 4.5 + 0.5 = 5 px.
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(double dip) {
		return dip2px(dip);
	}

	public static int dp(double dip) {
		return dip2px(dip);
	}

	public static int dpToPx(double dip) {
		return dip2px(dip);
	}

	public static String getString(int resId) {
		return getContext().getString(resId);
	}

	public static String getResString(int resId) {
		return getString(resId);
	}

	public static int getColor(int resId) {
		return getContext().getResources().getColor(resId);
	}

	public static ColorStateList getColorStateList(int resId) {
		return getContext().getResources().getColorStateList(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getContext().getResources().getDrawable(resId);
	}

	public static int getBuildSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAppVersionName() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppVersion() {
		return getAppVersionName();
	}

	/** 显示或隐藏软键盘 */
	public static void showOrHiddenKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// every alias here toggles rather than forcing one state.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void toggleSoftInput() {
		showOrHiddenKeyboard();
	}

	public static void toggleKeyboard() {
		showOrHiddenKeyboard();
	}

	public static void showSoftInput() {
		showOrHiddenKeyboard();
	}

	/** 隐藏activity的软键盘 */
	public static void hiddenKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** 超过一万的数量以"万"为单位显示 */
	public static String int2W(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Counts of 10000 or more are divided by 10000 and shown with one decimal: 12345 gives
		// 1.2345, printed as "1.2万".
		return String.format("%.1f万", count / 10000f);
	}

	public static String formatCount(int count) {
		return int2W(count);
	}

	private static final String[] CURRENCIES = {"人民币", "美元", "欧元", "港币", "英镑", "日元", "韩元"};
	private static final String[] CURRENCY_SYMBOLS = {"¥", "$", "€", "HK$", "£", "￥", "₩"};

	/** 货币符号加价格, 如 ¥199.5 */
	public static String getCommodityPriceAndCurrency(double price, String currency) {
		String symbol = currency;
		// The two arrays are parallel: a currency name found at index i maps to the symbol at i.
		// An unknown name is used unchanged as the prefix.
		for (int i = 0; i < CURRENCIES.length; i++) {
			if (CURRENCIES[i].equals(currency)) {
				symbol = CURRENCY_SYMBOLS[i];
			}
		}
		// The pattern "0.##" keeps at most two decimals and drops trailing zeros: 199.50 gives
		// "199.5" and 20.0 gives "20".
		return symbol + new DecimalFormat("0.##").format(price);
	}

	public static String formatPrice(double price, String currency) {
		return getCommodityPriceAndCurrency(price, currency);
	}

	public static String encodeByMD5(String str) {
		try {
			return DesEncryption.toHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String fromInputStream2String(InputStream is, String charset) throws IOException {
		// Reads the whole stream into memory in 1024-byte chunks and closes the stream even when a
		// read throws. It then decodes the bytes with the given charset.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return out.toString(charset);
	}

	public static String streamToString(InputStream is, String charset) throws IOException {
		return fromInputStream2String(is, charset);
	}

	/**
	 * @param defaultValue 取不到IMEI时返回的值
	 */
	public static String getIMEI(Context context, String defaultValue) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return TextUtils.isEmpty(imei) ? defaultValue : imei;
	}

	/** 以1开头，第二位数(3或5或8)，共11位数字 */
	public static boolean matcherPhoneNumber(String phone) {
		// For example, "13812345678" matches, while "14812345678" (second digit 4) and the
		// ten-digit "1381234567" do not. A null phone throws NullPointerException.
		return phone.matches("^[1][358]\\d{9}$");
	}

	public static boolean isMobile(String phone) {
		return matcherPhoneNumber(phone);
	}

	public static boolean isMobileNumber(String phone) {
		return matcherPhoneNumber(phone);
	}

	public static boolean hasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 缩放并从中间截取成width*height */
	public static Bitmap scaleCenterBitmap(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/** 缩放到width*height后做均值模糊 */
	public static Bitmap blurBitmap(Bitmap bitmap, int width, int height) {
		int[] pixels = new int[width * height];
		Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
		// Row pass: height lines of width pixels each; line starts are width apart and pixels are
		// one apart.
		blur(pixels, height, width, width, 1, 8);
		// Column pass: width lines of height pixels each; line starts are one pixel apart and
		// pixels are a full row width apart.
		blur(pixels, width, height, 1, width, 8);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** 对lines条线各做一次半径radius的均值模糊, 线的起点间隔lineStep, 点间隔step */
	private static void blur(int[] pixels, int lines, int length, int lineStep, int step, int radius) {
		// Each line is copied first, so every average uses that line's unblurred values and never
		// values already written back.
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * lineStep + i * step];
			}
			for (int i = 0; i < length; i++) {
				// The window is clipped at the ends, so fewer pixels are averaged near an edge:
				// with radius 8, pixel 0 averages pixels 0 to 8, which is nine values.
				int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius), n = to - from + 1;
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = from; k <= to; k++) {
					// Alpha uses the unsigned shift so it stays within 0 to 255. Each channel is
					// summed separately and then divided by n, with integer division truncating.
					a += line[k] >>> 24;
					r += (line[k] >> 16) & 0xff;
					g += (line[k] >> 8) & 0xff;
					b += line[k] & 0xff;
				}
				pixels[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
