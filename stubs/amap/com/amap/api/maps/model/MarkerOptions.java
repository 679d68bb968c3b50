// Stand-in for the AMap 3D map SDK (a map service, not rebuilt): what a new marker shows; its icon and
// dragging are accepted (the stand-in map draws nothing).
package com.amap.api.maps.model;

public class MarkerOptions {
    String title;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
