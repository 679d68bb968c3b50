// Stand-in for the AMap navigation SDK (GPS navigation, not rebuilt): the event AMapNavi reports.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onCalculateRouteSuccess();
}
