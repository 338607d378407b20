/*
 * Singleton over favorite.db, opened lazily with the application context; only the first call's
 * Context creates the helper. Callers add, remove and check tracks by their text id.
 * getFavoriteMusicList returns them as MusicBean in _id order, oldest first.
 */
package com.velratia.earjoy.database.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velratia.earjoy.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

/** The favourite tracks (table favorite_music of favorite.db), in the order they were added. */
public class FavoriteDBManager {
    private static final FavoriteDBManager instance = new FavoriteDBManager();
    private SQLiteOpenHelper helper;

    public static FavoriteDBManager getInstance() {
        return instance;
    }

    /**
     * synchronized, so concurrent first calls build only one helper. getWritableDatabase opens or
     * creates the file and throws if it cannot.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "favorite.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // music_id is UNIQUE, so a track appears at most once. AUTOINCREMENT _id
                    // records the order of adding, which the list uses.
                    db.execSQL("CREATE TABLE favorite_music (_id INTEGER PRIMARY KEY AUTOINCREMENT, music_id TEXT NOT NULL UNIQUE,"
                            + " name TEXT, url TEXT, download_url TEXT, img_url TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public boolean isMusicCollectedByID(Context context, String musicId) {
        try (Cursor c = db(context).rawQuery("SELECT 1 FROM favorite_music WHERE music_id = ?", new String[]{musicId})) {
            // True when at least one row matches. Try-with-resources closes the cursor either way.
            return c.moveToFirst();
        }
    }

    public void insertMusicFavoriteDB(Context context, String musicId, String name, String url, String downloadUrl, String imgUrl) {
        ContentValues values = new ContentValues();
        values.put("music_id", musicId);
        values.put("name", name);
        values.put("url", url);
        values.put("download_url", downloadUrl);
        values.put("img_url", imgUrl);
        // Re-adding an existing music_id deletes the old row and inserts a new one with a higher
        // _id, so the track moves to the end of the list.
        db(context).insertWithOnConflict("favorite_music", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavoriteDBbyID(Context context, String musicId) {
        db(context).delete("favorite_music", "music_id = ?", new String[]{musicId});
    }

    public List<MusicBean> getFavoriteMusicList(Context context) {
        List<MusicBean> list = new ArrayList<>();
        // url is stored but not read back into MusicBean.
        try (Cursor c = db(context).rawQuery("SELECT music_id, name, download_url, img_url FROM favorite_music ORDER BY _id", null)) {
            while (c.moveToNext()) {
                MusicBean bean = new MusicBean();
                // music_id is text but must hold an int. A non-numeric or null value makes
                // parseInt throw NumberFormatException, and the whole list load fails.
                bean.setId(Integer.parseInt(c.getString(0)));
                bean.setName(c.getString(1));
                bean.setDownloadUrl(c.getString(2));
                bean.setImgUrl(c.getString(3));
                list.add(bean);
            }
        }
        return list;
    }
}
