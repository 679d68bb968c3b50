/*
 * Builds the order list screen in initView: the top bar gets a back button and an after-sales help
 * action, then setupTabs reads the logged-in user's account id and creates one list fragment per
 * tab, bound to a ViewPager. Without a logged-in user or a non-empty account id the tabs and pager
 * stay empty. Top bar clicks arrive through onViewClick, which either opens the main screen or the
 * after-sales help page.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalnovo.NewMainAct;
import com.jalnovo.R;
import com.jalnovo.adapter.BrandPagerAdapter;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.db.domain.User;
import com.jalnovo.fragment.OrderListFragment;
import com.jalnovo.manager.DBManager;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 就是一个tabhost显示（全部、待付款、待发货、待收货）父容器，包括多个Fragment
 */
public class PayOrderListAct extends SwipeBackActivity {
	
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private List<BaseFragment> fragments;
	private PagerAdapter pagerAdapter;
	private NewNormalTopBar topBar;
	/**
	 * Set by setupTabs and handed to every fragment; stays null when no user is logged in.
	 */
	private String userId = null;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_pay_order_list);
		initTopBar();
		initTabViews();
		loadData();
	}
	
	private void loadData() {
	}
	
	@Override
	protected void initData() {
	}
	
	private void initTabViews(){
		tabLayout = (TabLayout) findViewById(R.id.act_order_pay_list_tabs);
		viewPager = (ViewPager) findViewById(R.id.act_order_pay_list_viewpager);
		setupTabs();
	}
	
	private void setupTabs() {
		User me = DBManager.getInstance().getCurrentUser();
		// Returning here leaves the screen with no tabs, no fragments and no pager adapter.
		if(me == null) return;
		userId = me.getAccountID();
		if(TextUtils.isEmpty(userId)) return;
		
		List<String> tabs = new ArrayList<>();
		tabs.add("全部");
		tabs.add("待付款");
		tabs.add("待发货");
		tabs.add("待收货");
		
		tabLayout.addTab(tabLayout.newTab().setText(tabs.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(tabs.get(1)));
		tabLayout.addTab(tabLayout.newTab().setText(tabs.get(2)));
		tabLayout.addTab(tabLayout.newTab().setText(tabs.get(3)));

		fragments = new ArrayList<>();
		// Each fragment learns its tab from POSITION, passed as a string: "0" for 全部 through "3"
		// for 待收货, in the same order as the tabs list.
		for(int i = 0;i < tabs.size();i++){
			BaseFragment fragment = new OrderListFragment();
			Bundle args = new Bundle();
			args.putString("userid", userId);
			args.putString("POSITION", i+"");
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		// The adapter gets the same tabs list, so page titles line up with fragment positions.
		pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager(),fragments, tabs);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive, so swiping to a neighbouring tab
		// does not rebuild its fragment.
		viewPager.setOffscreenPageLimit(1);
		tabLayout.setupWithViewPager(viewPager);
		// Re-applies the titles from the pager adapter after linking the TabLayout to the pager.
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
	}

	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.act_order_pay_list_top_bar);
		topBar.setTitleVisibility(true);
		topBar.setTitle("我的订单");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionTextVisibility(true);
		topBar.setOnActionListener(this);
		topBar.setActionText("售后帮助");
	}

	@Override
	public void onBackPressed() {
		// Back opens NewMainAct with a slide-out transition instead of just closing this screen.
		Intent intent = new Intent(this,NewMainAct.class);
		startActivity(intent);
		overridePendingTransition(-1, R.anim.base_slide_right_out);
	}
	
	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back://返回
			onBackPressed();
			break;
		case R.id.top_bar_action://售后帮助
			startActivity(new Intent(this, AfterSaleDirectionAct.class));
			// Records an analytics event each time the help page is opened.
			MobclickAgent.onEvent(this, " to AfterSaleDirectionAct");
			break;
		}
	}
}
