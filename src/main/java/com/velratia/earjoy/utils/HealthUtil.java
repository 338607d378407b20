package com.velratia.earjoy.utils;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/** Device helpers. */
public class HealthUtil {
    /** The device's Bluetooth name; its address when the name is unknown or may not be read. */
    public static String getDeviceName(BluetoothDevice device) {
        if (device == null) {
            return "";
        }
        try {
            // getName throws SecurityException without the Bluetooth permission, and the address
            // is returned then.
            String name = device.getName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (SecurityException ignored) {
        }
        return device.getAddress();
    }
}
