package com.jalnovo.utils;

/**
 * 屏幕参数
 */
public class ScreenParams {
	/**
	 * 屏幕宽度(px)
	 */
	public static int screenWidth = MyUtils.getContext().getResources().getDisplayMetrics().widthPixels;
	/**
	 * 顶部轮播图 高/宽
	 */
	public static float bannerRatio = 0.5f;
	/**
	 * 商品大图 高/宽
	 */
	public static float imageRatio = 0.6133333333333333f;
}
