package com.velratia.earjoy.database.device;

import android.content.Context;

/** The remembered devices: one store, the device table of DeviceDB (device.db). */
public class DeviceInfoDatabase {
    private final DeviceInfoDao dao;

    private DeviceInfoDatabase(Context context) {
        // Uses the application context, so an activity passed in is not held.
        dao = new DeviceInfoDao(context.getApplicationContext());
    }

    public static DeviceInfoDatabase getDatabase(Context context) {
        // Makes a new wrapper on every call, but all of them work on DeviceDBManager's one table.
        return new DeviceInfoDatabase(context);
    }

    public DeviceInfoDao deviceInfoDao() {
        return dao;
    }
}
