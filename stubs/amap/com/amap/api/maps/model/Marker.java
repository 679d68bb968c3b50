// Stand-in for the AMap 3D map SDK (a map service, not rebuilt): a marker kept by its AMap, read by tests
// through AMap.getMapScreenMarkers(); a null position hides it.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;
    private LatLng position;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return options.title;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
