// Stand-in for the AMap search SDK (a geocoding web service, not rebuilt): names a point through
// Android's Geocoder, on the main thread, and answers rCode 0 with the first address line as the
// format address (no address known: a result without an address), or 27 (the SDK's network error)
// when the Geocoder fails. Tests: shadowOf(GeocodeSearch.getGeocoder(context)).setFromLocation(...).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Geocoder every search of this application uses (one per application). */
    public static Geocoder getGeocoder(Context context) {
        if (geocoderContext != context.getApplicationContext()) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int rCode = 0;
                try {
                    List<Address> addresses = getGeocoder(context).getFromLocation(query.point.getLatitude(),
                            query.point.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = new RegeocodeAddress(addresses.get(0).getAddressLine(0));
                    }
                } catch (IOException e) {
                    rCode = 27;
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(rCode == 0 ? new RegeocodeResult(address) : null, rCode);
                }
            }
        });
    }
}
