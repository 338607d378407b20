// AMap stand-in (stubs/): AMap's location client (com.amap.api:location) asks AMap's servers, which cannot
// be had here. This one reports the phone at the position of the setting earjoy.phone.location
// ("latitude,longitude"; unset: "phone" in stubs/amap/amap-data.json), with the address the geocoder
// stand-in gives it, at the start and then every 2 s until stopped.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    String province, city, district, street, streetNum;

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * Always 0 here. AMap's gives nonzero codes when locating fails.
     */
    public int getErrorCode() {
        return LOCATION_SUCCESS;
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

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
