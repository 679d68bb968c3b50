// Stand-in for the AMap navigation SDK (GPS navigation, not rebuilt): shows a calculated route on an
// AMap as one marker per route point, and moves the camera over the whole route.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private final List<Marker> markers = new ArrayList<Marker>();

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        this.path = path;
    }

    public void addToMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (path == null) {
            return;
        }
        for (NaviLatLng point : path.getCoordList()) {
            Marker marker = map.addMarker(new MarkerOptions());
            marker.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
            markers.add(marker);
        }
    }

    /** Centres the route at the zoom where its larger span is about 512 pixels (256 * 2^zoom go round the world). */
    public void zoomToSpan() {
        if (path == null) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (NaviLatLng point : path.getCoordList()) {
            south = Math.min(south, point.getLatitude());
            north = Math.max(north, point.getLatitude());
            west = Math.min(west, point.getLongitude());
            east = Math.max(east, point.getLongitude());
        }
        double span = Math.max(north - south, east - west);
        float zoom = span == 0 ? 17 : (float) Math.max(3, Math.min(17, Math.log(720 / span) / Math.log(2)));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((south + north) / 2, (west + east) / 2), zoom));
    }
}
