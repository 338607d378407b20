/*
 * Mutable holder of one device row, with a getter and setter per column. DeviceInfoDao.toInfo
 * copies it into an immutable DeviceInfo and maps deviceUrl to deviceImg and eq to deviceEq.
 */
package com.velratia.earjoy.bean.device;

/** One row of the device table (DeviceDBManager). */
public class DeviceBean {
    /**
     * Row id. toInfo does not carry it into DeviceInfo.
     */
    private int id;
    private String deviceName;
    private String deviceAddress;
    private int type;
    private int pid;
    private int uid;
    /**
     * EQ as hex text. DeviceInfoDao saves "" rather than null when a DeviceInfo has none.
     */
    private String eq;
    /**
     * Picture URL, read back as DeviceInfo's deviceImg.
     */
    private String deviceUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getEq() {
        return eq;
    }

    public void setEq(String eq) {
        this.eq = eq;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }
}
