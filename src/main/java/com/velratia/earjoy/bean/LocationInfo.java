package com.velratia.earjoy.bean;

/** Where an earbud was last seen, and when (ms; 0 = it is connected now). */
public class LocationInfo {
    /**
     * All fields are set once in the constructor, so a new position needs a new object.
     */
    private final double latitude, longitude;
    private final long updateTime;

    public LocationInfo(double latitude, double longitude, long updateTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.updateTime = updateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
