// AMap stand-in (stubs/): AMap's reverse geocoder (com.amap.api:search) asks AMap's servers, which cannot be
// had here. This one names the nearest street of stubs/amap/amap-data.json ("places") and numbers the
// house by the distance from the street's point (one number per 10 m).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    static final String DATA_FILE = "stubs/amap/amap-data.json";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread; code 1000 is success. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address = lookUp(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
            }
        });
    }

    /** The address of a point: the nearest place of the data file, numbered by the distance to it. */
    public static RegeocodeAddress lookUp(double latitude, double longitude) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : data().getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double d = metres(latitude, longitude, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        // The house number is one more than the distance in tens of metres, rounded: 34 m gives 1
        // + round(3.4) = 4, so "4号".
        return new RegeocodeAddress(nearest.get("province").getAsString(), nearest.get("city").getAsString(),
                nearest.get("district").getAsString(), nearest.get("street").getAsString(),
                String.format(Locale.ROOT, "%d号", 1 + Math.round(best / 10)));
    }

    public static JsonObject data() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
