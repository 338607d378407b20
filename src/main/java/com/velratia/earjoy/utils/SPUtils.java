/*
 * A process-wide singleton reads and writes the "earjoy" preferences file through
 * EarJoyApplication.getInstance(), so callers pass no Context. Writes use apply, which returns at
 * once and writes to disk later, while reads right after a write already see the new value.
 */
package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velratia.earjoy.EarJoyApplication;

/** The app's key-value store (one SharedPreferences file); a missing string reads as "". */
public class SPUtils {
    private static final SPUtils instance = new SPUtils();

    public static SPUtils getInstance() {
        return instance;
    }

    /**
     * The object is looked up on every call rather than kept in a field; Android returns the same
     * instance for a file name.
     */
    private SharedPreferences preferences() {
        return EarJoyApplication.getInstance().getSharedPreferences("earjoy", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as "", not null, so callers test for empty text.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
