// Stand-in for the AMap 3D map SDK (a map service, not rebuilt): the image of a marker (the stand-in map
// draws none, so it keeps none).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
