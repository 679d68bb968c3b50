/*
 * Receives location fixes for NaviStartActivity. Each fix dismisses the locate dialog, moves the
 * location marker, and replaces the start point and start list with the new position. If a route
 * was requested before the fix (routeRequested is 1), it resets that flag, sets suppressLocate and
 * plans the route. The callbacks that take a plain Location do nothing.
 */
package com.jalnovo.activity;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

/**
 * 定位结果: 以当前位置为起点, 若已点击规划路线则继续规划
 */
class NaviLocationListener implements AMapLocationListener {
	private NaviStartActivity act;

	NaviLocationListener(NaviStartActivity act) {
		this.act = act;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		act.dismissLocateDialog();
		act.locationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		act.startPoint = new NaviLatLng(location.getLatitude(), location.getLongitude());
		// Cleared first so the list holds exactly one start point, the latest fix.
		act.startPoints.clear();
		act.startPoints.add(act.startPoint);
		if (act.routeRequested == 1) {
			// Reset before planRoute, so a later fix does not plan the route again.
			act.routeRequested = 0;
			act.suppressLocate = true;
			act.planRoute();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
