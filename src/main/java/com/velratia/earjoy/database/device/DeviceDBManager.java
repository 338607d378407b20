/*
 * Reads and writes device rows as DeviceBean objects through one shared instance. Each method gets
 * the calling thread's handle from DeviceDB.getDB, runs one query or statement, and closes the
 * handle again before returning. Row fields are copied out by parseEntity using column helpers
 * inherited from BaseProvider. The list and latest lookups sort by descending id, so the device
 * inserted or replaced most recently comes first.
 */
package com.velratia.earjoy.database.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velratia.earjoy.bean.device.DeviceBean;
import com.velratia.earjoy.database.BaseProvider;
import com.velratia.earjoy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库
 */

public class DeviceDBManager extends BaseProvider {
    private static final String TAG = "DeviceDBManager";

    private static DeviceDBManager mInstance;
    /**
     * This has the same value as DeviceDB's write flag; reads pass 0, which opens a readable
     * handle.
     */
    private static final int TYPE_WRITE = 1;
    /**
     * SQLiteDatabase.insertWithOnConflict returns -1 when the row was not written.
     */
    private static final int INVALID_RESULT = -1;

    /**
     * Created lazily and synchronized, so concurrent first calls still share one instance.
     */
    public synchronized static DeviceDBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceDBManager();
        }
        return mInstance;
    }

    /**
     * Expects the cursor to be positioned on a row already, and reads all eight columns of the
     * create statement by name.
     */
    private DeviceBean parseEntity(Cursor c) {
        DeviceBean device = new DeviceBean();
        device.setDeviceName(getString(c, DeviceEntry.COLUMN_DEVICE_NAME));
        device.setDeviceAddress(getString(c, DeviceEntry.COLUMN_DEVICE_ADDRESS));
        device.setId(getInt(c, DeviceEntry.COLUMN_ID));
        device.setType(getInt(c, DeviceEntry.COLUMN_DEVICE_TYPE));
        device.setPid(getInt(c, DeviceEntry.COLUMN_DEVICE_PID));
        device.setUid(getInt(c, DeviceEntry.COLUMN_DEVICE_UID));
        device.setEq(getString(c, DeviceEntry.COLUMN_DEVICE_EQ));
        device.setDeviceUrl(getString(c, DeviceEntry.COLUMN_DEVICE_IMG_URL));
        return device;
    }


    public void deleteAllDevices(Context context) {
        SQLiteDatabase db = DeviceDB.getDB(context, TYPE_WRITE);
        // Errors from the delete are printed and swallowed, and the handle is closed in either
        // case.
        try {
            // Removes every row in the device table.
            db.execSQL(" delete from " + DeviceEntry.TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DeviceDB.closeDB();
        }

    }


    public int deleteDeviceByAddress(Context context, String deviceAddress) {
        SQLiteDatabase db = DeviceDB.getDB(context, TYPE_WRITE);
        if (db == null) return 0;

        String whereClause = DeviceEntry.COLUMN_DEVICE_ADDRESS + "=?";
        String[] whereArgs = {deviceAddress};
        // Returns the number of rows removed, 0 or 1 because the address is unique; 0 is also
        // returned when no handle could be opened.
        int result = db.delete(DeviceEntry.TABLE_NAME, whereClause, whereArgs);

        // Closes the handle directly instead of through closeDB, so the ThreadLocal keeps a closed
        // handle until the next getDB on this thread replaces it.
        db.close();
        return result;
    }

    /**
     * Returns an empty list when the table is empty, but null when no handle is available or the
     * query fails, so callers must check for both.
     */
    public List<DeviceBean> getDeviceBeanList(Context context) {
        SQLiteDatabase db = DeviceDB.getDB(context, 0);
        if (db == null) return null;

        Cursor cursor = null;
        List<DeviceBean> deviceList = new ArrayList<>();
        try {
            String sql = "SELECT * FROM " + DeviceEntry.TABLE_NAME + " ORDER BY " + DeviceEntry.COLUMN_ID + " DESC";
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                deviceList.add(parseEntity(cursor));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error getting device list", e);
            return null;
        } finally {
            DeviceDB.closeCursor(cursor);
            DeviceDB.closeDB();
        }

        return deviceList;
    }


    public DeviceBean getDeviceByAddress(Context context, String deviceAddress) {
        SQLiteDatabase db = DeviceDB.getDB(context, 0);
        if (db == null) return null;

        Cursor cursor = null;
        DeviceBean device = null;
        try {
            String sql = "SELECT * FROM " + DeviceEntry.TABLE_NAME + " WHERE " + DeviceEntry.COLUMN_DEVICE_ADDRESS + "=?";
            String[] selectionArgs = {deviceAddress};
            cursor = db.rawQuery(sql, selectionArgs);
            // At most one row can match because the address column is unique; with none, device
            // stays null, as it does after an error.
            if (cursor.moveToFirst()) {
                device = parseEntity(cursor);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error getting device by address", e);
        } finally {
            DeviceDB.closeCursor(cursor);
            DeviceDB.closeDB();
        }

        return device;
    }

    /**
     * Null means no handle could be opened, while an empty string means no matching row or a
     * failed query.
     */
    public String getDeviceEQ(Context context, String deviceAddress) {
        SQLiteDatabase db = DeviceDB.getDB(context, 0);
        if (db == null)
            return null;

        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM " + DeviceEntry.TABLE_NAME + " WHERE " + DeviceEntry.COLUMN_DEVICE_ADDRESS + "=?";
            String[] selectionArgs = {deviceAddress};
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
              // The value is read out before the finally block closes the cursor.
              return getString(cursor, DeviceEntry.COLUMN_DEVICE_EQ);
            }else {
                return "";
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error getting device by address", e);
            return "";
        } finally {
            DeviceDB.closeCursor(cursor);
            DeviceDB.closeDB();
        }
    }
    public String getDeviceImg(Context context, String deviceAddress) {
        SQLiteDatabase db = DeviceDB.getDB(context, 0);
        if (db == null)
            return null;

        Cursor cursor = null;
        // Starts empty so a missing row or an error yields an empty string; null is returned only
        // when no handle is available.
        String imageUrl = "";
        try {
            String sql = "SELECT * FROM " + DeviceEntry.TABLE_NAME + " WHERE " + DeviceEntry.COLUMN_DEVICE_ADDRESS + "=?";
            String[] selectionArgs = {deviceAddress};
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                 imageUrl = getString(cursor, DeviceEntry.COLUMN_DEVICE_IMG_URL);
                 getString(cursor,DeviceEntry.COLUMN_DEVICE_NAME);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error getting device by address", e);
        } finally {
            DeviceDB.closeCursor(cursor);
            DeviceDB.closeDB();
        }
        return imageUrl;
    }

    public DeviceBean getLatestDevice(Context context) {
        SQLiteDatabase db = DeviceDB.getDB(context, 0);
        if (db == null) return null;

        Cursor cursor = null;
        DeviceBean device = null;
        try {
            // LIMIT 1 on descending id picks the row with the highest id. A replacing insert gives
            // the row a new id, so this is the device inserted or replaced last.
            String sql = "SELECT * FROM " + DeviceEntry.TABLE_NAME + " ORDER BY " + DeviceEntry.COLUMN_ID + " DESC LIMIT 1";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                device = parseEntity(cursor);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error getting latest device", e);
        } finally {
            DeviceDB.closeCursor(cursor);
            DeviceDB.closeDB();
        }

        return device;
    }


    /**
     * 插入设备的数据库
     */
    public void insertDeviceDB(Context context, String address, String deviceName, int type, int pid, int uid, String deviceUrl,String eq) {
        SQLiteDatabase db = DeviceDB.getDB(context, TYPE_WRITE);
        if (db == null) return;
        ContentValues cv = new ContentValues();
        cv.put(DeviceEntry.COLUMN_DEVICE_ADDRESS, address);
        cv.put(DeviceEntry.COLUMN_DEVICE_NAME, deviceName);
        cv.put(DeviceEntry.COLUMN_DEVICE_TYPE, type);
        cv.put(DeviceEntry.COLUMN_DEVICE_PID, pid);
        cv.put(DeviceEntry.COLUMN_DEVICE_UID, uid);
        cv.put(DeviceEntry.COLUMN_DEVICE_IMG_URL,deviceUrl);
        cv.put(DeviceEntry.COLUMN_DEVICE_EQ,eq);
        // With CONFLICT_REPLACE, an existing row for the same address is deleted and a new one is
        // inserted with a fresh id, so every field is overwritten rather than merged.
        long id = db.insertWithOnConflict(DeviceEntry.TABLE_NAME, null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
        // Failure is only logged; the method has no return value to report it.
        if (id != INVALID_RESULT)
            LogUtils.d(TAG, "success");
        else {
            LogUtils.d(TAG, "failed");
        }

        DeviceDB.closeDB();

    }




    /**
     * Only the columns whose given values are not null are written; with both null nothing is.
     */
    public void updateDeviceUrlIfNotNull(Context context, String deviceUrl, String eq,String deviceAddress) {
        SQLiteDatabase db = DeviceDB.getDB(context, TYPE_WRITE);
        if (db == null) return;
        ContentValues cv = new ContentValues();
        if (deviceUrl != null) cv.put(DeviceEntry.COLUMN_DEVICE_IMG_URL, deviceUrl);
        if (eq != null) cv.put(DeviceEntry.COLUMN_DEVICE_EQ, eq);
        String selection = DeviceEntry.COLUMN_DEVICE_ADDRESS + "=?";
        String[] selectionArgs = {deviceAddress};
        // SQLiteDatabase.update rejects empty values with an exception, so the call is skipped
        // when both inputs were null. For example, a null deviceUrl and a set eq write only the
        // equalizer column of the row matching the address.
        long updatedRows = cv.size() == 0 ? 0 : db.update(DeviceEntry.TABLE_NAME, cv, selection, selectionArgs);
        // Zero rows, from no matching address or nothing to write, are not logged.
        if (updatedRows > 0) {
            LogUtils.d(TAG,"更新成功 " +deviceUrl );
        }
        DeviceDB.closeDB();
    }

}
