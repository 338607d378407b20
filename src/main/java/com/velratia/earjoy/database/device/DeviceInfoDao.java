package com.velratia.earjoy.database.device;

import android.content.Context;

import com.velratia.earjoy.bean.device.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/** The device table's operations, done by DeviceDBManager on the table it keeps. */
public class DeviceInfoDao {
    private final Context context;
    /**
     * Every operation goes to the shared DeviceDBManager with this DAO's application context.
     */
    private final DeviceDBManager manager = DeviceDBManager.getInstance();

    /**
     * Package-private, so a DAO is obtained through DeviceInfoDatabase.deviceInfoDao().
     */
    DeviceInfoDao(Context context) {
        this.context = context;
    }

    /** The stored picture URL; "" for an unknown address. */
    public String getDeviceImg(String address) {
        return manager.getDeviceImg(context, address);
    }

    /** The stored EQ (hex); "" for an unknown address. */
    public String getDeviceEQ(String address) {
        return manager.getDeviceEQ(context, address);
    }

    /** Saves the device, replacing the row with the same address. */
    public void insertDeviceDB(DeviceInfo info) {
        // A null picture or EQ is stored as "", so reading it back gives "" rather than null.
        manager.insertDeviceDB(context, info.getDeviceAddress(), info.getDeviceName(), info.getType(), info.getPid(),
                info.getUid(), info.getDeviceImg() == null ? "" : info.getDeviceImg(),
                info.getDeviceEq() == null ? "" : info.getDeviceEq());
    }

    public DeviceInfo getDeviceByAddress(String address) {
        // A null row from the manager gives null.
        return toInfo(manager.getDeviceByAddress(context, address));
    }

    public void updateDeviceUrlIfNotNull(String deviceUrl, String eq, String address) {
        manager.updateDeviceUrlIfNotNull(context, deviceUrl, eq, address);
    }

    public void deleteDeviceByAddress(String address) {
        manager.deleteDeviceByAddress(context, address);
    }

    /** Every stored device, the most recently saved first. */
    public List<DeviceInfo> getDeviceBeanList() {
        List<DeviceInfo> list = new ArrayList<>();
        // A null list from the manager gives an empty list, not null.
        List<DeviceBean> beans = manager.getDeviceBeanList(context);
        if (beans != null) {
            for (DeviceBean bean : beans) {
                list.add(toInfo(bean));
            }
        }
        return list;
    }

    private static DeviceInfo toInfo(DeviceBean bean) {
        // DeviceBean's id is dropped; deviceUrl and eq map to deviceImg and deviceEq.
        return bean == null ? null : new DeviceInfo(bean.getDeviceAddress(), bean.getDeviceName(), bean.getType(),
                bean.getPid(), bean.getUid(), bean.getDeviceUrl(), bean.getEq());
    }
}
