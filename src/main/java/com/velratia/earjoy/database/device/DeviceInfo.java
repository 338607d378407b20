/*
 * Immutable, Serializable snapshot of a remembered device. DeviceInfoDao builds one from each
 * DeviceBean row, and when saving it turns a null picture or EQ into "".
 */
package com.velratia.earjoy.database.device;

import java.io.Serializable;

/** A remembered device: address, name, family (2 JL, 6 LX), project ids, picture URL and EQ hex. */
public class DeviceInfo implements Serializable {
    private final String deviceAddress;
    private final String deviceName;
    private final int type;
    private final int pid;
    private final int uid;
    private final String deviceImg;
    private final String deviceEq;

    /**
     * Values are stored as given, nulls included. The argument order is address, name, type, pid,
     * uid, picture, EQ, and DeviceInfoDao.toInfo passes them in that order.
     */
    public DeviceInfo(String deviceAddress, String deviceName, int type, int pid, int uid, String deviceImg, String deviceEq) {
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.type = type;
        this.pid = pid;
        this.uid = uid;
        this.deviceImg = deviceImg;
        this.deviceEq = deviceEq;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getType() {
        return type;
    }

    public int getPid() {
        return pid;
    }

    public int getUid() {
        return uid;
    }

    public String getDeviceImg() {
        return deviceImg;
    }

    public String getDeviceEq() {
        return deviceEq;
    }
}
