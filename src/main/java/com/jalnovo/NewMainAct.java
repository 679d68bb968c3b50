/*
 * Hosts the main screen, a four-page ViewPager whose pages come from FragmentFactory and are
 * switched by a RadioGroup of tabs. initData needs initView to have run first, since it sets the
 * adapter on the pager found there. When the network is up, it checks for a new app version and
 * records the result in GlobalParams.HAS_UPDATE.
 */
package com.jalnovo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.fragment.mainpage.FragmentFactory;
import com.jalnovo.utils.GlobalParams;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class NewMainAct extends BaseActvity implements RadioGroup.OnCheckedChangeListener {

	private ViewPager vp;
	private RadioGroup rg;

	private MainAdapter mAdapter;
	private long mPressedTime = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_main);
		vp = (ViewPager) findViewById(R.id.act_new_main_content_vp);
		rg = (RadioGroup) findViewById(R.id.main_rg);
		// With four pages and a limit of three, every page stays within reach of the current one,
		// so once created each tab's view is kept when switching.
		vp.setOffscreenPageLimit(3);
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData() {
		// Without a connection only the version check is skipped; the pager is still set up.
		if (!NetUtil.checkNet()) {
			Toast.makeText(this, "网络连接异常,稍后重试", Toast.LENGTH_LONG)
					.show();
		} else {
			checkAppViersion();
		}
		mAdapter = new MainAdapter(getSupportFragmentManager());

		vp.setAdapter(mAdapter);
	}

	// Instance state is deliberately not saved.
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private class MainAdapter extends FragmentPagerAdapter {

		public MainAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.createFragment(position);
		}

		@Override
		public int getCount() {
			return 4;
		}

	}

	@Override
	public void onBackPressed() {
		long mNowTime = System.currentTimeMillis();
		// Example: a press at time T shows the toast and stores T; a press at T+1000 exits, while
		// one at T+2000 only repeats the toast and restarts the window.
		if ((mNowTime - mPressedTime) > (1888)) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mPressedTime = mNowTime;
		} else {
			MobclickAgent.onKillProcess(this);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void checkAppViersion() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Any status other than 0 or 1 leaves the flag unchanged.
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(NewMainAct.this, updateInfo);
					GlobalParams.HAS_UPDATE = true;
					break;
				case 1:
					GlobalParams.HAS_UPDATE = false;
					break;
				}
			}

		});
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int currentIndex = -1;
		// Tabs 1 to 3 ask the factory's fragment for that index to load lazy data before the pager
		// jumps there without animation.
		switch (checkedId) {
		case R.id.main_rb_home_page:
			currentIndex = 0;
			break;
		case R.id.main_rb_catalogue:
			currentIndex = 1;
			FragmentFactory.createFragment(currentIndex).loadLazyData();
			break;
		case R.id.main_rb_special:
			currentIndex = 2;
			FragmentFactory.createFragment(currentIndex).loadLazyData();
			break;
		case R.id.main_rb_entertainment:
			currentIndex = 3;
			FragmentFactory.createFragment(currentIndex).loadLazyData();
			break;
		}
		vp.setCurrentItem(currentIndex, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_main));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_main));
	}

}
