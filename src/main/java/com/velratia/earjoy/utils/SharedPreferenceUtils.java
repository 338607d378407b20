/*
 * Stores player settings in "music_settings". Both put and get pick the typed setter or getter
 * from the runtime class of the value or the default, so a key must be read with a default of the
 * type it was written with.
 */
package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values of the player's settings, read and written by the type of the value. */
public class SharedPreferenceUtils {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("music_settings", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including Float and null, is stored as its String.valueOf text, so
            // null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The stored value of the default's type, or the default. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = preferences(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A default that is not an Integer, Boolean, Long or String fails this cast with
        // ClassCastException; a null default gives null when the key is absent.
        return sp.getString(key, (String) defaultValue);
    }
}
