/*
 * Lets the user browse regions level by level, and at the same time takes location fixes for up to
 * 15 seconds. initData requests the first level with the country as parent and starts location
 * updates. Each non-null fix is kept in lastLocation, and while the first level is shown the
 * adapter is called with 0. Updates stop when the activity pauses or when the 15-second run()
 * callback fires, whichever comes first.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jalnovo.R;
import com.jalnovo.bean.LocationBean;
import com.jalnovo.manager.HttpClient;
import com.jalnovo.util.AnimUtils;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 定位所在城市 */
public class LocationAct extends SwipeBackActivity implements AMapLocationListener, Runnable {

	private NewNormalTopBar topBar;
	/**
	 * A single map is reused for every area request and cleared before each use.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	List<Integer> levelCodes = new ArrayList<Integer>();

	private LocationManagerProxy locationProxy = null;

	/**
	 * Created with the activity; it runs this activity's run() after the 15-second delay.
	 */
	private Handler handler = new Handler();

	 RelativeLayout loadingLayout;
	 ImageView loadingImage;
	 TextView loadingText;
	 List<LocationBean> locations;
	private LinearLayoutManager layoutManager;
	 RecyclerView recyclerView;
	 /**
	  * Level of the list last requested; loadAreas sets it and onLocationChanged reads it.
	  */
	 int level;
	 Intent intent;

	/** 按级别加载上级地区下的地区列表 */
	private void loadAreas(int code, String name) {
		// The list is hidden and a looping loading view is shown until the area reply arrives.
		recyclerView.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingText.setText("正在加载中...");
		ScaleAnimation alphaAnimation = AnimUtils.createScaleAnimation();
		loadingImage.startAnimation(alphaAnimation);
		level = code;
		// Clearing first keeps keys from an earlier request out; Level goes as a string, so code 1
		// is sent as "1".
		params.clear();
		params.put("Level", code + "");
		params.put("Parent", name);
		HttpClient.post("http://service.mediashop.example/api/GetAreas", params, new AreasCallback(this));
	}

	 LocationAdapter adapter;
	 AMapLocation lastLocation;// 最后一次定位结果

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored; a fix only touches the first-level list while level is 1.
		if (location != null) {
			this.lastLocation = location;

			if (level == 1) {
				if (adapter != null) {
					adapter.c(0);
				}
			}
		}
	}

	private void stopLocating() {
		// Setting the proxy to null after destroying it makes a second call do nothing, whether
		// onPause runs after run() or the other way round.
		if (locationProxy != null) {
			locationProxy.removeUpdates(this);
			locationProxy.destory();
		}
		locationProxy = null;
	}

	private void initViews() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("地区");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionTextVisibility(false);

		loadingLayout = (RelativeLayout) findViewById(R.id.subject_grid_load);
		loadingImage = (ImageView) findViewById(R.id.subject_grid_loading_img);
		loadingText = (TextView) findViewById(R.id.subject_grid_loading_state);
		recyclerView = (RecyclerView) findViewById(R.id.act_edit_location_recycler);
		layoutManager = new LinearLayoutManager(LocationAct.this,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_edit_to_location);
		initViews();
	}

	@Override
	protected void initData() {
		levelCodes.add(372);
		levelCodes.add(374);
		levelCodes.add(376);
		levelCodes.add(378);
		levelCodes.add(380);
		levelCodes.add(382);
		intent = new Intent();
		loadAreas(1, "中国");
		locationProxy = LocationManagerProxy.getInstance(this);
		// 混合定位：最短间隔2000毫秒，距离间隔10米，15秒后停止定位
		locationProxy.setGpsEnable(true);
		locationProxy.requestLocationUpdates("lbs",
				2000, 10, this);
		// Schedules run() to stop updates after 15 s even if the activity stays in front.
		handler.postDelayed(this, 15000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume does not restart updates, so returning to this screen after a pause gets no new
		// fixes.
		stopLocating();
		MobclickAgent.b(getClass().getSimpleName());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.a(getClass().getSimpleName());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void run() {
		// Timeout for the updates started in initData.
		stopLocating();
	}

}
