/*
 * Opens and maintains the SQLite file that holds one table of known devices. getDB caches an open
 * SQLiteDatabase per thread in a ThreadLocal and builds a new helper only when that thread has
 * none or its handle was closed. closeDB closes and clears that handle, so each getDB is expected
 * to be paired with a closeDB on the same thread. The helper callbacks create the table and bring
 * older schemas forward by adding columns.
 */
package com.velratia.earjoy.database.device;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velratia.earjoy.utils.LogUtils;

/**
 * 本地设备信息
 */

public class DeviceDB extends SQLiteOpenHelper {

    private static final String TAG = "DeviceDB";


    /**
     * Each thread holds its own handle here, so closing it on one thread leaves other threads'
     * handles open.
     */
    private static ThreadLocal<SQLiteDatabase> dbThreadLocal = new ThreadLocal<>();
    public static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "device.db";


    private static int TYPE_WRITE = 1;




    /**
     * The UNIQUE address column lets an insert with CONFLICT_REPLACE overwrite a device's existing
     * row instead of adding a second one.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + DeviceEntry.TABLE_NAME + " (" +
                    DeviceEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DeviceEntry.COLUMN_DEVICE_NAME + " TEXT NOT NULL," +
                    DeviceEntry.COLUMN_DEVICE_ADDRESS + " TEXT NOT NULL UNIQUE," +
                    DeviceEntry.COLUMN_DEVICE_PID + " INTEGER NOT NULL," +
                    DeviceEntry.COLUMN_DEVICE_TYPE + " INTEGER NOT NULL," +
                    DeviceEntry.COLUMN_DEVICE_IMG_URL + " TEXT NOT NULL," +
                    DeviceEntry.COLUMN_DEVICE_EQ + " TEXT NOT NULL," +
                    DeviceEntry.COLUMN_DEVICE_UID + " INTEGER NOT NULL" +
                    ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + DeviceEntry.TABLE_NAME;



    public DeviceDB(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    private static DeviceDB getDatabaseHelper(Context context, String databaseName) {
        return new DeviceDB(context, databaseName);
    }

    /**
     * 获取当前线程的数据库
     *
     * @param context Context
     * @param type    TYPE_WRITE 为可写，其余为可读
     * @return db SQLiteDatabase
     */
    public static SQLiteDatabase getDB(Context context, int type) {
        SQLiteDatabase db = dbThreadLocal.get();
        // A cached open handle is reused whatever type is asked for, so type only matters when a
        // new handle is opened. If opening fails, the trace is printed and the cached value, null
        // or a closed handle, is returned.
        if (db == null || !db.isOpen() ) {
            try {
                if (type == TYPE_WRITE) {
                    db = DeviceDB.getDatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
                } else {
                    db = DeviceDB.getDatabaseHelper(context, DATABASE_NAME).getReadableDatabase();
                }
                dbThreadLocal.set(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * 关闭数据库
     */
    public static void closeDB() {
        SQLiteDatabase db = dbThreadLocal.get();
        if (db != null) {
            db.close();
            dbThreadLocal.remove();
        }
    }

    /**
     * 关闭游标
     *
     * @param cursor Cursor
     */
    public static synchronized void closeCursor(Cursor cursor) {
        // Close errors are swallowed so this can run from finally blocks without throwing a second
        // exception.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 建表
     *
     * @param db SQLiteDatabase
     */
    private void createTable(SQLiteDatabase  db) {
        try {
            db.execSQL(SQL_CREATE_ENTRIES);
        } catch (SQLException e) {
            LogUtils.e(TAG, "create device table error!", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d(TAG, "DeviceDB SQLiteOpenHelper is onCreate..");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        // Each step runs only for databases older than it, so a version 1 file gets both columns
        // and a version 2 file only the equalizer one. Added columns are plain TEXT, without the
        // NOT NULL of a freshly created table.
        if (oldVersion < 2) {
            // 版本 1 到版本 2 的升级
            db.execSQL("ALTER TABLE " + DeviceEntry.TABLE_NAME + " ADD COLUMN " + DeviceEntry.COLUMN_DEVICE_IMG_URL + " TEXT");
        }
        if(oldVersion < 3){
            db.execSQL("ALTER TABLE " + DeviceEntry.TABLE_NAME + " ADD COLUMN " + DeviceEntry.COLUMN_DEVICE_EQ + " TEXT");
        }

        // CREATE TABLE IF NOT EXISTS leaves an upgraded table untouched and only builds one if it
        // is missing.
        onCreate(db);
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With oldVersion above newVersion, for example 4 to 3, both column steps are skipped and
        // only onCreate runs, so the existing table is kept as it is.
        onUpgrade(db, oldVersion, newVersion);
    }

}
