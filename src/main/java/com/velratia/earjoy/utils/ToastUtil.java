/*
 * Shows short toasts with the application context, so callers need no activity; the resource
 * overload resolves its text and reuses the string path.
 */
package com.velratia.earjoy.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.velratia.earjoy.EarJoyApplication;

/** Short toasts from any thread. */
public class ToastUtil {
    public static void show(String text) {
        // Toast must be made on a looper thread, so it always posts, even when already on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(EarJoyApplication.getInstance(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(@StringRes int resId) {
        show(EarJoyApplication.getInstance().getString(resId));
    }
}
