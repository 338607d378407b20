// AMap stand-in (stubs/): AMap's location client (com.amap.api:location) asks AMap's servers, which cannot
// be had here. This one reports the phone at the position of the setting earjoy.phone.location
// ("latitude,longitude"; unset: "phone" in stubs/amap/amap-data.json), with the address the geocoder
// stand-in gives it, at the start and then every 2 s until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.google.gson.JsonArray;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * The context is ignored here, unlike AMap's client, which needs it to reach the device's
     * location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate() {
        String setting = System.getProperty("earjoy.phone.location");
        double latitude, longitude;
        if (setting != null) {
            String[] parts = setting.split(",");
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } else {
            JsonArray phone = GeocodeSearch.data().getAsJsonArray("phone");
            latitude = phone.get(0).getAsDouble();
            longitude = phone.get(1).getAsDouble();
        }
        // Only position, time and address are set, so accuracy stays as Location leaves it, unlike
        // AMap's fixes, which carry one.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        RegeocodeAddress address = GeocodeSearch.lookUp(latitude, longitude);
        location.province = address.province;
        location.city = address.city;
        location.district = address.district;
        location.street = address.street;
        location.streetNum = address.streetNum;
        return location;
    }
}
