package com.jalnovo.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.jalnovo.utils.MyUtils;

/**
 * 所有页面的父类: onCreate中先调用initView再调用initData,并记录窗口宽高
 */
public abstract class BaseActvity extends FragmentActivity {
	/**
	 * 窗口宽高(px)
	 */
	public static int windowWidth = MyUtils.getContext().getResources().getDisplayMetrics().widthPixels;
	public static int windowHeight = MyUtils.getContext().getResources().getDisplayMetrics().heightPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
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
}
