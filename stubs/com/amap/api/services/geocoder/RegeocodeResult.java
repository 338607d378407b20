// AMap stand-in (stubs/): AMap's reverse geocoder (com.amap.api:search) asks AMap's servers, which cannot be
// had here. This one names the nearest street of stubs/amap/amap-data.json ("places") and numbers the
// house by the distance from the street's point (one number per 10 m).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
