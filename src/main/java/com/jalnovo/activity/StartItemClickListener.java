/*
 * Handles a pick from the start-point list. Position 0 sets pickMode and locateStep to 0. Any
 * other position sets both to 1 and shows a toast telling the user to tap the map to set the start
 * point.
 */
package com.jalnovo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * 起点下拉框的选择: 0 我的位置(规划前先定位), 1 地图上的点(点击地图设置起点)
 */
class StartItemClickListener implements AdapterView.OnItemClickListener {
	private NaviStartActivity act;

	StartItemClickListener(NaviStartActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			act.pickMode = 0;
			act.locateStep = 0;
		} else {
			act.pickMode = 1;
			act.locateStep = 1;
			Toast.makeText(act, "点击地图设置起点", Toast.LENGTH_SHORT).show();
		}
	}
}
