// Jieli SDK stand-in (stubs/): a remembered pair of earbuds with the last place each side was seen.
package com.jieli.bluetooth.bean.history;

public class HistoryBluetoothDevice {
    private String address;
    private int type;
    private int advVersion;
    private double leftDevLatitude, leftDevLongitude, rightDevLatitude, rightDevLongitude;
    private long leftDevUpdateTime, rightDevUpdateTime;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdvVersion() {
        return advVersion;
    }

    public void setAdvVersion(int advVersion) {
        this.advVersion = advVersion;
    }

    public double getLeftDevLatitude() {
        return leftDevLatitude;
    }

    public double getLeftDevLongitude() {
        return leftDevLongitude;
    }

    public long getLeftDevUpdateTime() {
        return leftDevUpdateTime;
    }

    public double getRightDevLatitude() {
        return rightDevLatitude;
    }

    public double getRightDevLongitude() {
        return rightDevLongitude;
    }

    public long getRightDevUpdateTime() {
        return rightDevUpdateTime;
    }

    /** Left and right location, each {latitude, longitude, time in ms}. */
    public void setLocations(double[] left, double[] right) {
        leftDevLatitude = left[0];
        leftDevLongitude = left[1];
        leftDevUpdateTime = (long) left[2];
        rightDevLatitude = right[0];
        rightDevLongitude = right[1];
        rightDevUpdateTime = (long) right[2];
    }
}
