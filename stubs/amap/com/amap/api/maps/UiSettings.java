// Stand-in for the AMap 3D map SDK (a map service, not rebuilt): gesture settings are accepted; the
// stand-in map has no gestures but taps.
package com.amap.api.maps;

public class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
