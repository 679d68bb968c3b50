/*
 * Builds two view animations for callers to start: a pulsing shrink and a short fade-in.
 */
package com.jalnovo.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 动画工具类
 */
public class MyAnimationUtils {
	public static ScaleAnimation createScaleAnimation() {
		// 缩放动画
		ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Each pass takes 250 ms; with REVERSE and INFINITE the view shrinks to 80% around its
		// center, grows back and repeats until cancelled.
		scaleAnim.setDuration(250);
		// 往返播放
		scaleAnim.setRepeatMode(Animation.REVERSE);
		// 无限循环播放
		scaleAnim.setRepeatCount(Animation.INFINITE);
		// 开始播放时间
		scaleAnim.setStartTime(System.currentTimeMillis() + 800);
		return scaleAnim;
	}

	public static AlphaAnimation createAlphaAnimation() {
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f); // 渐显
		aa.setDuration(444);

		return aa;
	}

}
