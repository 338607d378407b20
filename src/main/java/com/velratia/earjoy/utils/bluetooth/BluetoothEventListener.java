package com.velratia.earjoy.utils.bluetooth;

import android.bluetooth.BluetoothDevice;

import unnamed.BleScanInfo;

/** Bluetooth events the pages listen to through BluetoothHelper; override what you need. */
public abstract class BluetoothEventListener {
    /** A device seen by a BLE scan, with its raw advertisement. */
    public void onBtDiscovery(BluetoothDevice device, BleScanInfo bleScanInfo) {
    }
}
