/*
 * Runs GPS turn-by-turn navigation in an AMapNaviView on the shared AMapNavi instance and forwards
 * the activity lifecycle to that view. Seven display and routing settings live in fields. onResume
 * overlays them with the current intent's extras and rebuilds the view options, and onNewIntent
 * swaps in a new intent so its extras take effect on the next resume. The back key returns to
 * NaviRouteActivity rather than simply finishing.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.jalnovo.R;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class NaviCustomActivity extends SwipeBackActivity implements AMapNaviViewListener {
    private AMapNaviView naviView;
    /**
     * Defaults for when the extras lack a key; restoreSettings keeps a field's current value for
     * any missing key.
     */
    private boolean dayNightMode = false;
    private boolean deviationRecalc = true;
    private boolean jamRecalc = true;
    private boolean trafficBroadcast = true;
    private boolean cameraBroadcast = true;
    private boolean screenOn = true;
    /**
     * Passed straight to setNaviViewTopic; restoreSettings never changes it.
     */
    private int naviTheme = 3;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v, boolean isFastDoubleClick) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navicustom);
        // Navigation starts before the view is bound, on the same instance NaviRouteActivity reads
        // its route from.
        AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
        initMap(savedInstanceState);
    }

    private void initMap(Bundle savedInstanceState) {
        naviView = (AMapNaviView) findViewById(R.id.customnavimap);
        // The view must receive onCreate with the saved state before options are applied to it.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);
        applyViewOptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
    }

    @Override
    public void onLockMap(boolean locked) {

    }

    @Override
    public void onNaviCancel() {
        // Cancelling from the navigation view closes through onBackPressed, not through the
        // onKeyDown path back to NaviRouteActivity.
        onBackPressed();
    }

    @Override
    public void onNaviMapMode(int mode) {

    }

    @Override
    public void onNaviSetting() {
        // Packs the current settings under the same keys restoreSettings reads, plus "theme",
        // which restoreSettings doesn't read.
        Bundle bundle = new Bundle();
        bundle.putInt("theme", naviTheme);
        bundle.putBoolean("daynightmode", dayNightMode);
        bundle.putBoolean("deviationrecalculation", deviationRecalc);
        bundle.putBoolean("jamrecalculation", jamRecalc);
        bundle.putBoolean("trafficbroadcast", trafficBroadcast);
        bundle.putBoolean("camerabroadcast", cameraBroadcast);
        bundle.putBoolean("screenon", screenOn);

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads extras through getIntent, so without this the new intent's settings would
        // not be picked up.
        setIntent(intent);
    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onPause() {
        // The view is paused before super; onPageEnd pairs with the onPageStart call in onResume.
        naviView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, in which case restoreSettings
        // leaves every field unchanged.
        Bundle bundle = intent.getExtras();
        restoreSettings(bundle);
        applyViewOptions();
        naviView.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    private void restoreSettings(Bundle bundle) {
        if (bundle == null)
            return;
        dayNightMode = bundle.getBoolean("daynightmode", dayNightMode);
        deviationRecalc = bundle.getBoolean("deviationrecalculation", deviationRecalc);
        jamRecalc = bundle.getBoolean("jamrecalculation", jamRecalc);
        trafficBroadcast = bundle.getBoolean("trafficbroadcast", trafficBroadcast);
        cameraBroadcast = bundle.getBoolean("camerabroadcast", cameraBroadcast);
        screenOn = bundle.getBoolean("screenon", screenOn);
    }

    private void applyViewOptions() {
        if (naviView == null)
            return;
        // A fresh options object is built on each call and every option is set on it, so nothing
        // from an earlier call carries over; the settings menu is always enabled.
        AMapNaviViewOptions options = new AMapNaviViewOptions();
        options.setSettingMenuEnabled(true);
        options.setNaviNight(dayNightMode);
        options.setReCalculateRouteForYaw(deviationRecalc);
        options.setReCalculateRouteForTrafficJam(jamRecalc);
        options.setTrafficInfoUpdateEnabled(trafficBroadcast);
        options.setCameraInfoUpdateEnabled(cameraBroadcast);
        options.setScreenAlwaysBright(screenOn);
        options.setNaviViewTopic(naviTheme);
        naviView.setViewOptions(options);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the route screen, with REORDER_TO_FRONT reusing an existing instance in the
        // task, and finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, NaviRouteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
