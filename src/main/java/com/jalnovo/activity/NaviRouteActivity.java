/*
 * Draws the route held by the shared AMapNavi instance as an overlay on a map and shows its
 * length, time and toll below it. The route is read again on each resume. The overlay zooms to fit
 * only after the map has loaded, so whichever of refreshRouteInfo and onMapLoaded runs later does
 * the zoom. The start button opens NaviCustomActivity, and the back key returns to
 * NaviStartActivity.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.jalnovo.R;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 路线显示界面
 */
public class NaviRouteActivity extends SwipeBackActivity implements AMap.OnMapLoadedListener {

    private Button startNaviButton;

    private TextView distanceView;
    private TextView timeView;
    private TextView costView;

    private MapView mapView;
    private AMap aMap;
    private AMapNavi navi;
    private RouteOverLay routeOverLay;
    /**
     * Set by onMapLoaded; before that, refreshRouteInfo skips the zoom and leaves it to that
     * callback.
     */
    private boolean mapLoaded = false;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    private void initViews(Bundle bundle) {
        startNaviButton = (Button) findViewById(R.id.routestartnavi);
        distanceView = (TextView) findViewById(R.id.navi_route_distance);
        timeView = (TextView) findViewById(R.id.navi_route_time);
        costView = (TextView) findViewById(R.id.navi_route_cost);

        mapView = (MapView) findViewById(R.id.routemap);
        // The map view must get onCreate with the saved state before getMap is used.
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        startNaviButton.setOnClickListener(this);
        routeOverLay = new RouteOverLay(aMap, null);
    }

    private void refreshRouteInfo() {
        navi = AMapNavi.getInstance(this);
        AMapNaviPath path = navi.getNaviPath();
        // With no path yet, the overlay and the text views are left as they were.
        if (path != null) {
            routeOverLay.setRouteInfo(path);
            routeOverLay.addToMap();
            if (mapLoaded) {
                routeOverLay.zoomToSpan();
            }

            // Divides by 1000 and truncates to one decimal: 12345 gives 12.345, times 10 is
            // 123.45, cast to 123, then over 10 gives 12.3.
            double distance = (int) ((path.getAllLength() / 1000d) * 10) / (double) 10;
            // Ceiling division by 60: 61 gives 2, 120 gives 2, 0 gives 0.
            int time = (path.getAllTime() + 59) / 60;
            int cost = path.getTollCost();
            distanceView.setText(String.valueOf(distance));
            timeView.setText(String.valueOf(time));
            costView.setText(String.valueOf(cost));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        initViews(savedInstanceState);
    }

    @Override
    public void onViewClick(View view, boolean isFastDoubleClick) {
        switch (view.getId()) {
            case R.id.routestartnavi:
                // Opening the navigation screen starts GPS navigation there on the route shown
                // here.
                startActivity(new Intent(this, NaviCustomActivity.class));
                break;
        }

    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        // initViews always creates the overlay, so a route added in onResume before the map loaded
        // is zoomed to fit here.
        if (routeOverLay != null) {
            routeOverLay.zoomToSpan();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        refreshRouteInfo();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the start screen, with REORDER_TO_FRONT reusing an existing instance in the
        // task, and finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, NaviStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
