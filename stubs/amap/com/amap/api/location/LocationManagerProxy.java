// Stand-in for the AMap location SDK 1.x (a device location service, not rebuilt): hands on the newest
// last known location of Android's LocationManager (GPS only after setGpsEnable(true)), as an
// AMapLocation filled through Android's Geocoder, on the main thread; again every minTime ms while
// the listener stays registered (once when minTime <= 0); nothing while Android knows no location.
// Tests: ShadowLocationManager.setLastKnownLocation(...) gives the fix,
// shadowOf(LocationManagerProxy.getGeocoder(context)).setFromLocation(...) its address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationManagerProxy {
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** The Geocoder every proxy of this application uses (one per application). */
    public static Geocoder getGeocoder(Context context) {
        if (geocoderContext != context.getApplicationContext()) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationData(provider, minTime, minDistance, listener);
    }

    public void requestLocationData(String provider, final long minTime, float minDistance, final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                AMapLocation location = lastKnownLocation();
                if (location != null) {
                    listener.onLocationChanged(location);
                }
                if (minTime > 0) {
                    handler.postDelayed(this, minTime);
                } else {
                    listeners.remove(listener);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.removeAll(Collections.singleton(listener));
    }

    public void destory() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String name : manager.getProviders(false)) {
            Location location = manager.getLastKnownLocation(name);
            if (location != null && (gpsEnable || !LocationManager.GPS_PROVIDER.equals(name))
                    && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        }
        AMapLocation location = new AMapLocation(best);
        try {
            List<Address> addresses = getGeocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.province = address.getAdminArea() == null ? "" : address.getAdminArea();
                location.city = address.getLocality() == null ? "" : address.getLocality();
                location.district = address.getSubLocality() == null ? "" : address.getSubLocality();
            }
        } catch (IOException e) {
            // no address: the names stay empty
        }
        return location;
    }
}
