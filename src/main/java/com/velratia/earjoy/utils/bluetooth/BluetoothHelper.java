/*
 * Process-wide singleton that fans BLE scan discoveries from the connection manager out to page
 * listeners, and forwards scans, commands and connected-device queries to that manager. Pages
 * register a listener, start a scan through getBluetoothOp, receive each discovered device through
 * the shared callback, and remove the listener when done. The listener list is the only state it
 * keeps itself.
 */
package com.velratia.earjoy.utils.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BleScanInfo;
import unnamed.CommandResponseCallback;
import unnamed.DeviceConnectionManager;
import unnamed.RcspEventCallback;
import unnamed.RebootCommand;

/** The app's door to the JL earbuds controller: BLE scans and their results for the pages. */
public class BluetoothHelper {
    private static final BluetoothHelper instance = new BluetoothHelper();
    /**
     * Copy-on-write, so the loop in the callback iterates a snapshot and a listener may remove
     * itself during onBtDiscovery without breaking it.
     */
    private final List<BluetoothEventListener> listeners = new CopyOnWriteArrayList<>();
    private final BluetoothOp bluetoothOp = new BluetoothOp();

    /**
     * One callback shared by all pages; each discovery goes to every listener registered at that
     * moment, in registration order.
     */
    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onDiscovery(BluetoothDevice device, BleScanInfo scanInfo) {
            for (BluetoothEventListener listener : listeners) {
                listener.onBtDiscovery(device, scanInfo);
            }
        }
    };

    /** Scan control. */
    public static class BluetoothOp {
        public boolean startBLEScan(long timeout) {
            return DeviceConnectionManager.getInstance().startBleScan(timeout);
        }

        public boolean stopBLEScan() {
            return DeviceConnectionManager.getInstance().stopBleScan();
        }
    }

    public static BluetoothHelper getInstance() {
        return instance;
    }

    public void addBluetoothEventListener(BluetoothEventListener listener) {
        // Registers the shared callback with the manager on every call, while the listener itself
        // is added only if it is not already present.
        DeviceConnectionManager.getInstance().addBTRcspEventCallback(eventCallback);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeBluetoothEventListener(BluetoothEventListener listener) {
        listeners.remove(listener);
    }

    public BluetoothOp getBluetoothOp() {
        return bluetoothOp;
    }

    public void sendCommand(BluetoothDevice device, RebootCommand command, CommandResponseCallback callback) {
        DeviceConnectionManager.getInstance().sendCommand(device, command, callback);
    }

    public BluetoothDevice getConnectedBtDevice() {
        return DeviceConnectionManager.getInstance().getUsingDevice();
    }
}
