/*
 * Forwards to android.util.Log at debug and error levels; the three-argument form also logs the
 * throwable's stack trace.
 */
package com.velratia.earjoy.utils;

import android.util.Log;

/** The app's log lines. */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
