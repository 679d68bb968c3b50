// Stand-in for the AMap location SDK 1.x (a device location service, not rebuilt): the listener of
// LocationManagerProxy, which in that SDK extends Android's LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
