/*
 * Holds the table and column names that the create statement, the upgrade steps and every query
 * build their SQL from, so a changed constant changes the column each of them refers to.
 */
package com.velratia.earjoy.database.device;

public class DeviceEntry {
    public static final String TABLE_NAME = "device";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DEVICE_NAME = "deviceName";
    public static final String COLUMN_DEVICE_ADDRESS = "deviceAddress";
    public static final String COLUMN_DEVICE_TYPE = "type";
    public static final String COLUMN_DEVICE_PID = "pid";
    public static final String COLUMN_DEVICE_UID = "uid";
    public static final String COLUMN_DEVICE_LONGITUDE = "longitude";
    public static final String COLUMN_DEVICE_IMG_URL = "deviceIcon";
    public static final String COLUMN_DEVICE_EQ = "equalizer";

}
