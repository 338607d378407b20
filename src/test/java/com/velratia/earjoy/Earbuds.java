package com.velratia.earjoy;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.time.Duration;

import unnamed.DeviceConnectionManager;

/** The simulated JL earbuds for the tests: fresh from their data file, connected on request. */
public final class Earbuds {
    public static DeviceConnectionManager fresh() {
        DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
        // Reloading from the data file drops any state left by an earlier test.
        manager.reload();
        return manager;
    }

    /** Connects them the way a remembered device is reconnected. */
    public static BluetoothDevice connect() {
        DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
        manager.reconnectHistory(manager.getEarbuds().edrAddress);
        // The connection completes on the main looper, so getUsingDevice is only set after
        // settling.
        settle();
        return manager.getUsingDevice();
    }

    /** Runs the main looper 2 s ahead: answers, events and delayed steps. */
    public static void settle() {
        // This is virtual time: anything delayed more than 2 s stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
