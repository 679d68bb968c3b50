// Stand-in for the AMap navigation SDK (GPS navigation, not rebuilt): a calculated route, its points
// in order (start, waypoints, end), length in metres, time in seconds and toll.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime) {
        this.coordList = coordList;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    /** Straight-line routes use no toll road. */
    public int getTollCost() {
        return 0;
    }
}
