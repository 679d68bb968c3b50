// Stand-in for the AMap navigation SDK (GPS navigation, not rebuilt): display settings of the
// navigation view, accepted (the stand-in view draws no guidance).
package com.amap.api.navi;

public class AMapNaviViewOptions {
    public void setSettingMenuEnabled(boolean enabled) {
    }

    public void setNaviNight(boolean night) {
    }

    public void setReCalculateRouteForYaw(boolean recalculate) {
    }

    public void setReCalculateRouteForTrafficJam(boolean recalculate) {
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
    }

    public void setScreenAlwaysBright(boolean bright) {
    }

    public void setNaviViewTopic(int topic) {
    }
}
