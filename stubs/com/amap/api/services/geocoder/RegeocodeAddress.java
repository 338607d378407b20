// AMap stand-in (stubs/): AMap's reverse geocoder (com.amap.api:search) asks AMap's servers, which cannot be
// had here. This one names the nearest street of stubs/amap/amap-data.json ("places") and numbers the
// house by the distance from the street's point (one number per 10 m).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    public final String province, city, district, street, streetNum;

    RegeocodeAddress(String province, String city, String district, String street, String streetNum) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNum = streetNum;
    }

    public String getFormatAddress() {
        return province + city + district + street + streetNum;
    }
}
