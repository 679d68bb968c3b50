/*
 * After a route is calculated, dismisses the activity's route dialog and opens NaviRouteActivity
 * to show the route.
 */
package com.jalnovo.activity;

import android.content.Intent;

import com.amap.api.navi.AMapNaviListener;

/**
 * 路线规划成功后进入路线显示界面
 */
class NaviEventListener implements AMapNaviListener {
	private NaviStartActivity act;

	NaviEventListener(NaviStartActivity act) {
		this.act = act;
	}

	@Override
	public void onCalculateRouteSuccess() {
		act.dismissRouteDialog();
		act.startActivity(new Intent(act, NaviRouteActivity.class));
	}
}
