/*
 * Pairs a fixed DeviceInfo with a mutable state. The state starts at 0, idle, until setState
 * changes it. Serializing this needs DeviceInfo to be Serializable as well, which it is.
 */
package com.velratia.earjoy.bean.device;

import com.velratia.earjoy.database.device.DeviceInfo;

import java.io.Serializable;

/** A remembered device with its connection state: 0 idle, 1 connecting, 2 connected. */
public class HistoryDevice implements Serializable {
    private final DeviceInfo device;
    private int state;

    public HistoryDevice(DeviceInfo device) {
        this.device = device;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
