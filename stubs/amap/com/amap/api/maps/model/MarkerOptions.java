// Stand-in for the AMap 3D map SDK (a map service, not rebuilt): what a new marker shows.
package com.amap.api.maps.model;

public class MarkerOptions {
    String title;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
