/*
 * Shows the first-launch guide as a full-screen pager of three images followed by a final entry
 * page, and records in the "setting" preferences that the guide has been shown. A bottom view that
 * holds a ripple control is shown on the entry page, and it is also shown while the user scrolls
 * on from the third image. When the ripple completes, NewMainAct starts and the guide closes.
 */
package com.jalnovo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalnovo.R;
import com.jalnovo.util.DeviceInfo;
import com.jalnovo.widget.LoadStateListener;
import com.jalnovo.widget.RippleView;
import com.nineoldandroids.view.ViewHelper;

/** 首次启动引导页 */
public class GuideAct extends FragmentActivity implements ViewPager.OnPageChangeListener, LoadStateListener {

	private ViewPager viewPager;

	/** 引导页图片，最后一项 -1 为进入页 */
	static int[] guideImages = new int[] { R.drawable.guide_screen_1,
			R.drawable.guide_screen_2, R.drawable.guide_screen_3, -1 };

	private View bottomView;

	private RippleView rippleView;

	private void initViews() {
		setContentView(R.layout.activity_guide);

		viewPager = (ViewPager) findViewById(R.id.act_guide_vp);
		bottomView = findViewById(R.id.act_guide_rv_ll);
		rippleView = (RippleView) findViewById(R.id.act_guide_rv);

		viewPager.a(this);
		rippleView.setOnRippleCompleteListener(this);
	}

	private void initAdapter() {
		viewPager.setAdapter(new GuidePagerAdapter(this));
		// The flag is committed as soon as the adapter is set, so leaving the guide early still
		// counts as having seen it.
		getSharedPreferences("setting",
				Context.MODE_PRIVATE).edit()
				.putBoolean(DeviceInfo.KEY_GUIDE_SHOWN, true).commit();
	}

	@Override
	public void a(int state) {
	}

	@Override
	public void onPageScrolled(int position, float percent, int mills) {
		// Position 2 is the third image, the page just before the entry page; while it scrolls,
		// the bottom view is made visible and given the scroll fraction (0 to 1) as the entry page
		// slides in.
		if (position == 2) {
			bottomView.setVisibility(View.VISIBLE);
			ViewHelper.a(bottomView, percent);
		}
	}

	@Override
	public void onRippleComplete(RippleView view) {
		// Calling finish after starting the main screen takes the guide off the task, so Back does
		// not return to it.
		Intent newIntent = new Intent();
		newIntent.setClass(this, NewMainAct.class);
		startActivity(newIntent);
		finish();

	}

	// 页面选中
	@Override
	public void b(int position) {
		// With four entries only position 3 shows the bottom view; every other page hides it, and
		// INVISIBLE keeps its layout space.
		if (position == guideImages.length - 1) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before super.onCreate; the translucent status and navigation
		// flags need API 19, which is why the check is for an SDK above 18.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
		initAdapter();
	}

}
