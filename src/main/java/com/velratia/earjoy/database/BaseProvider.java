package com.velratia.earjoy.database;

import android.database.Cursor;

/** Base of the SQLite stores: reads a column of the cursor's current row by name. */
public class BaseProvider {
    public String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives null instead of calling getString(-1), which would throw.
        return index < 0 ? null : cursor.getString(index);
    }

    public int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column reads as 0, which looks the same as a stored 0.
        return index < 0 ? 0 : cursor.getInt(index);
    }
}
