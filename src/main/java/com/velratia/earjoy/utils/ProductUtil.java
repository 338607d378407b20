package com.velratia.earjoy.utils;

import android.content.Context;

import com.velratia.earjoy.R;

/** Names of the earbuds' keys, actions and key functions. */
public class ProductUtil {
    /**
     * @param type 1 key (1 left, 2 right), 2 action (1 single, 2 double, 3 triple, 4 long press),
     *             3 function (0 none, ...)
     * @return the name, or "" for a value without one
     */
    public static String getKeySettingsName(Context context, int vid, int uid, int pid, int type, int value) {
        int array = type == 1 ? R.array.key_names : type == 2 ? R.array.key_actions : R.array.key_functions;
        String[] names = context.getResources().getStringArray(array);
        // Keys and actions count from 1, functions from 0, e.g. the right key (2) → key_names[1].
        int index = type == 3 ? value : value - 1;
        // Out-of-range values give "" instead of throwing.
        return index >= 0 && index < names.length ? names[index] : "";
    }
}
