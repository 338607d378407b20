// AMap stand-in (stubs/): AMap's reverse geocoder (com.amap.api:search) asks AMap's servers, which cannot be
// had here. This one names the nearest street of stubs/amap/amap-data.json ("places") and numbers the
// house by the distance from the street's point (one number per 10 m).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /**
     * Radius and coordinate type are ignored here.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
