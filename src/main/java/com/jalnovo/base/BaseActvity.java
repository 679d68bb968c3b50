/*
 * Base activity that calls initView and then initData in onCreate, and records the window size in
 * public static fields. It also routes clicks through onViewClick with a flag that marks fast
 * repeated taps.
 */
package com.jalnovo.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalnovo.utils.MyUtils;

/**
 * 所有页面的父类: onCreate中先调用initView再调用initData,并记录窗口宽高; 点击事件统一交给onViewClick处理
 */
public abstract class BaseActvity extends FragmentActivity implements View.OnClickListener {
	/**
	 * 两次点击间隔小于该值(ms)算作快速连击
	 */
	private static final long FAST_CLICK_INTERVAL = 500;

	/**
	 * This starts at minus the interval so the first click is never fast. Because uptimeMillis is
	 * never negative, now + 500 is always at least 500.
	 */
	private long lastClickTime = -FAST_CLICK_INTERVAL;

	/**
	 * 窗口宽高(px)
	 */
	public static int windowWidth = MyUtils.getContext().getResources().getDisplayMetrics().widthPixels;
	/**
	 * These start from the application context's display metrics. Each onCreate then overwrites
	 * them, so they hold the size seen by the most recently created activity.
	 */
	public static int windowHeight = MyUtils.getContext().getResources().getDisplayMetrics().heightPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		// Subclasses set their layout in initView, so initData can rely on the views already
		// existing.
		initView();
		initData();
	}

	/**
	 * 设置布局,找到控件
	 */
	protected abstract void initView();

	/**
	 * 加载数据
	 */
	protected abstract void initData();

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// Example: clicks at 1000 ms and then 1300 ms give 300, which is below 500, so the second
		// click is fast.
		boolean isFastDoubleClick = now - lastClickTime < FAST_CLICK_INTERVAL;
		// This is updated on every click, fast or not. A run of clicks spaced 400 ms apart
		// therefore marks every click after the first as fast.
		lastClickTime = now;
		onViewClick(v, isFastDoubleClick);
	}

	protected void onViewClick(View v, boolean isFastDoubleClick) {
	}
}
