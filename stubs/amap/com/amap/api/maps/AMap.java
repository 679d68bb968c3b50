// Stand-in for the AMap 3D map SDK (a map service, not rebuilt; nothing is drawn): keeps its markers for
// tests (getMapScreenMarkers()) and its camera; a tap on the MapView reaches the click listener as the
// point under it, the first layout as "map loaded".
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    // The SDK's map opens on Beijing at zoom 10.
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10;
    private OnMapLoadedListener loadedListener;
    private OnMapClickListener clickListener;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    /** A tap dx, dy pixels from the centre of the map: 256 * 2^zoom pixels go round the world. */
    void click(float dx, float dy) {
        if (clickListener != null) {
            double degrees = 360 / (256 * Math.pow(2, zoom));
            double latitude = target.latitude - dy * degrees * Math.cos(Math.toRadians(target.latitude));
            clickListener.onMapClick(new LatLng(latitude, target.longitude + dx * degrees));
        }
    }
}
