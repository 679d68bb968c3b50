// Stand-in for the AMap location SDK 1.x (a device location service, not rebuilt): a location from
// Android's LocationManager with the province, city and district that Android's Geocoder gives for
// it (empty where it gives none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province = "";
    String city = "";
    String district = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
