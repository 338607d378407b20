/*
 * Process-wide singleton that opens download.db lazily on first use. Writes replace any earlier
 * path for the same track id, and a lookup returns "" when there is none.
 */
package com.velratia.earjoy.database.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Where the downloaded tracks are kept (table music_file of download.db: track id to local path). */
public class UrlDBManager {
    private static final UrlDBManager instance = new UrlDBManager();
    private SQLiteOpenHelper helper;

    public static UrlDBManager getInstance() {
        return instance;
    }

    /**
     * synchronized, so concurrent first calls create only one helper. The application context is
     * kept, so the helper holds no activity.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE music_file (music_id TEXT PRIMARY KEY, local_url TEXT NOT NULL)");
                }

                // The version stays 1, so this never runs. Raising the version while leaving it
                // empty keeps the old table unchanged.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public void insertLocalUrl(Context context, String musicId, String localUrl) {
        ContentValues values = new ContentValues();
        values.put("music_id", musicId);
        values.put("local_url", localUrl);
        // music_id is the primary key, so CONFLICT_REPLACE overwrites the path of a track saved
        // again instead of failing.
        db(context).insertWithOnConflict("music_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The local path of the track, or "" when it was not downloaded. */
    public String getLocalUrlById(Context context, String musicId) {
        try (Cursor c = db(context).rawQuery("SELECT local_url FROM music_file WHERE music_id = ?", new String[]{musicId})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
