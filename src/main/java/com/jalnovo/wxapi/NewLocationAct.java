/*
 * Shows a region-picking screen and tries to get a location fix while it is open. initView
 * inflates the layout and sets up the top bar and a vertical list. initData then asks the server
 * for the top-level areas (level 1, parent "中国"), starts AMap location updates and schedules this
 * Runnable to stop them 15 seconds later. Each non-null fix is stored in location, and if the top
 * level is showing and an AreaListener is set, it is told through onAreaChanged(0). Both the
 * delayed run and onPause stop locating through stopLocation.
 */
package com.jalnovo.wxapi;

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
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.LocationBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.MyAnimationUtils;
import com.jalnovo.widget.NewNormalTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewLocationAct extends BaseActvity implements AMapLocationListener, Runnable {

    private NewNormalTopBar topBar;

    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    RelativeLayout loadingLayout;
    ImageView loadingImage;
    TextView loadingState;

    List<LocationBean> locations;

    private Map<String, Object> params = new HashMap<String, Object>();

    int level;

    AreaListener al;

    List<Integer> areaIds = new ArrayList<Integer>();

    private LocationManagerProxy locationManager = null;

    private Handler handler = new Handler();

    Intent mIntent;

    AMapLocation location;

    /**
     * Unregisters this listener, destroys the proxy and then nulls the field, so a second call
     * from run or onPause finds null and does nothing.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
    }

    private void initViews() {

        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle("地区");
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
        topBar.setActionTextVisibility(false);

        loadingLayout = (RelativeLayout) findViewById(R.id.subject_grid_load);
        loadingImage = (ImageView) findViewById(R.id.subject_grid_loading_img);
        loadingState = (TextView) findViewById(R.id.subject_grid_loading_state);

        recyclerView = (RecyclerView) findViewById(R.id.act_edit_location_recycler);

        // Vertical and not reversed, so the first area is drawn at the top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }


    /**
     * Only the top bar's back button is handled here, and the fast-double-click flag is not
     * consulted.
     */
    @Override
    public void onViewClick(View view, boolean isFastDoubleClick) {
        int id = view.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_new_location);

        initViews();

    }

    /**
     * loadAreas works on the list and loading views found in initViews, so those must already be
     * bound when this runs.
     */
    @Override
    protected void initData() {

        areaIds.add(372);
        areaIds.add(374);
        areaIds.add(376);
        areaIds.add(378);
        areaIds.add(380);
        areaIds.add(382);

        mIntent = new Intent();

        loadAreas(1, "中国");

        locationManager = LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(true);
        // Uses the "lbs" provider with at least 2000 ms and 10 m between updates; fixes arrive in
        // the AMapLocation overload of onLocationChanged.
        locationManager.requestLocationUpdates("lbs", 2000, 10, this);
        // stop locating after 15 seconds
        handler.postDelayed(this, 15000);
    }

    /**
     * 加载地区
     */
    void loadAreas(int level, String parent) {
        // The list stays hidden and the scale animation runs until the reply is handled by the
        // AreasCallback bound to this activity.
        recyclerView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingState.setText("正在加载中...");
        ScaleAnimation animation = MyAnimationUtils.createScaleAnimation();
        loadingImage.startAnimation(animation);

        // Kept so onLocationChanged can tell whether the top level (1) is the one being shown.
        this.level = level;

        // params is shared between calls and is cleared first so old keys are not sent again; the
        // level goes out as text, so level 1 is sent as "1".
        params.clear();
        params.put("Level", level + "");
        params.put("Parent", parent);
        HttpManager.post("http://service.example/api/GetAreas", params, new AreasCallback(this));
    }


    /**
     * The platform Location callbacks do nothing; only the AMapLocation overload reacts to fixes.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Locating is not restarted by onResume, which only records analytics, so once the screen
        // leaves the foreground no more fixes arrive.
        stopLocation();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are ignored, and each new fix replaces the stored one.
        if (location != null) {
            this.location = location;
            // The listener is told only while level is 1, so fixes that arrive after moving to a
            // deeper level leave the listener alone.
            if (level == 1 && al != null) {
                al.onAreaChanged(0);
            }
        }
    }

    /**
     * Posted by the handler 15 seconds after initData; if onPause has already stopped locating,
     * stopLocation finds a null proxy and returns.
     */
    @Override
    public void run() {
        stopLocation();
    }
}
