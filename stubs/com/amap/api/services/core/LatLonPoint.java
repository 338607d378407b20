// AMap stand-in (stubs/): AMap's reverse geocoder (com.amap.api:search) asks AMap's servers, which cannot be
// had here. This one names the nearest street of stubs/amap/amap-data.json ("places") and numbers the
// house by the distance from the street's point (one number per 10 m).
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude, longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
