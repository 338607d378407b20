package com.velratia.earjoy.net.base;

import android.content.Context;

import com.velratia.earjoy.EarJoyApplication;

/** Server answers kept as JSON text for offline use; "" when nothing is kept. */
public class BaseCacheUtils {
    /**
     * apply() writes to disk later; reads right after already see the value.
     */
    public static void putToCache(String key, String json) {
        EarJoyApplication.getInstance().getSharedPreferences("net_cache", Context.MODE_PRIVATE)
                .edit().putString(key, json).apply();
    }

    /**
     * "" means nothing is cached and must not be parsed as JSON.
     */
    public static String getCacheData(String key) {
        return EarJoyApplication.getInstance().getSharedPreferences("net_cache", Context.MODE_PRIVATE)
                .getString(key, "");
    }
}
