// AMap stand-in (stubs/): AMap's location client (com.amap.api:location) asks AMap's servers, which cannot
// be had here. This one reports the phone at the position of the setting earjoy.phone.location
// ("latitude,longitude"; unset: "phone" in stubs/amap/amap-data.json), with the address the geocoder
// stand-in gives it, at the start and then every 2 s until stopped.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
