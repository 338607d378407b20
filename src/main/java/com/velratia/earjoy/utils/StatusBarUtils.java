package com.velratia.earjoy.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {
    /** dark: dark status-bar icons (for a light page), else light ones. */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The other visibility flags are kept, and only the light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR takes effect from API 23.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
