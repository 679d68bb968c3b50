package com.jalnovo.activity.brand;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.jalnovo.R;
import com.jalnovo.adapter.BrandPagerAdapter;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bus.event.cart.CartChangedEvent;
import com.jalnovo.bus.events.login.LoginEvent;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.engine.cart.CartCountLoader;
import com.jalnovo.fragment.mall.brand.BrandCategoryFragment;
import com.jalnovo.fragment.mall.brand.BrandProductFragment;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌分类入口 Activity
 */
public class BrandAct extends SwipeBackActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Written by b(position) to hold the last position mirrored onto the top bar.
	 */
	private int selectedTab;
	NewNormalTopBar topBar = null;

	private ViewPager viewPager = null;

	private BrandPagerAdapter pagerAdapter = null;

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private CartCountLoader cartLoader = null;

	private User user = null;

	/**
	 * Builds the top bar first, so topBar is set before the pager is bound. refreshCartBadge and
	 * the event handlers use topBar, so they need initView to have run.
	 */
	private void initPager() {
		initTopBar();
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Keep this order in step with the tab texts and onCheckedChanged. Index 0 is the "品牌" tab
		// and index 1 is the "类别" tab.
		fragments = new ArrayList<BaseFragment>();
		BaseFragment f1 = new BrandProductFragment();
		fragments.add(f1);
		f1 = new BrandCategoryFragment();
		fragments.add(f1);
		pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager(), fragments, null);
		viewPager.setAdapter(pagerAdapter);
		bindPager();
	}

	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.topbar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setTitleVisibility(false);
		topBar.setViewTabVisible(true);
		topBar.setTabTexts("品牌", "类别");
		topBar.setViewTabCheckedListener(this);
		topBar.initTabs();

		topBar.setViewCartIconImage(R.drawable.mall_btn_cart_selector);
		topBar.setViewCarRlListener(this);
	}

	private void bindPager() {
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_cart_rl:
			// The user is read at click time because login state can change while this screen is
			// open. A completed login comes back through onActivityResult.
			user = DBManager.getInstance().getUser();
			if (user != null) {
				SkipPageManager.toCart(this);
			} else {
				SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
			}
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the top bar tab in step with the given pager position.
		selectedTab = position;
		topBar.setViewTabSelected(position);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_brand);
		initPager();
	}

	@Override
	protected void initData() {
		refreshCartBadge();
		// Registered after the first badge refresh and unregistered in onDestroy, so there is one
		// registration per instance.
		EventBus.getDefault().register(this);
	}

	/**
	 * 刷新购物车数量小红圈
	 */
	public void refreshCartBadge() {
		user = DBManager.getInstance().getUser();
		if (user == null) {
			topBar.setViewCartNumtxMessage(0);
		} else {
			loadCartCount();
		}
	}

	/**
	 * Repeats the null-user check because onActivityResult calls this directly. The badge shows 0
	 * when logged out or offline. The loader is created once and reused.
	 */
	private void loadCartCount() {
		user = DBManager.getInstance().getUser();
		if (user == null) {
			topBar.setViewCartNumtxMessage(0);
		} else {
			if (!NetUtil.isNetworkAvailable()) {
				topBar.setViewCartNumtxMessage(0);
			} else {
				if (cartLoader == null) {
					cartLoader = new CartCountLoader();
				}
				cartLoader.load(new BrandCartCallback(this));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login result is handled here. Every other result goes to super.
		if (SkipPageManager.isLoginActByUserSignInFrgForResultByResultCode(resultCode)) {
			// 已经登录
			user = DBManager.getInstance().getUser();
			loadCartCount();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.choose_tab1:
			viewPager.setCurrentItem(0);
			ActionReporter.report(90, 98);
			break;
		case R.id.choose_tab2:
			viewPager.setCurrentItem(1);
			ActionReporter.report(105, 99);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(CartChangedEvent event) {
		// Failed events leave the badge unchanged. A count of -1 or less clears it. Otherwise the
		// count is fetched again, and event.count is not used.
		if (event.success) {
			if (event.count > -1) {
				refreshCartBadge();
			} else {
				topBar.setViewCartNumtxMessage(0);
			}
		}
	}

	@Subscribe
	public void onEventMainThreadNewLogin(LoginEvent event) {
		if (event.success) {
			refreshCartBadge();
		}
	}

	/**
	 * 购物车数量显示在标题栏
	 */
	static class BrandCartCallback implements CartCountLoader.Callback {
		private BrandAct act;

		BrandCartCallback(BrandAct act) {
			this.act = act;
		}

		@Override
		public void onResult(boolean success, int count) {
			if (success) {
				act.topBar.setViewCartNumtxMessage(count);
			}
		}
	}

}
