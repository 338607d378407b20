package com.velratia.earjoy.utils.permission;

import android.content.Context;
import android.location.LocationManager;

/** Checks the phone settings that scanning and connecting need. */
public class PermissionUtil {
    /** Whether location (GPS) is on; BLE scans find nothing without it. */
    public static boolean checkGpsProviderEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off. Only the GPS provider is checked, so network
        // location alone gives false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
