// Jieli SDK stand-in (stubs/): Bluetooth device helpers.
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtil {
    public static String printBtDeviceInfo(BluetoothDevice device) {
        return device == null ? "null" : "device : " + device.getName() + ", address : " + device.getAddress();
    }

    /** null for a null or malformed address. */
    public static BluetoothDevice getRemoteDevice(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address) ? BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address) : null;
    }
}
