package unnamed;

import android.content.Context;
import android.provider.Settings;

public class OverlayPermissionUtils {
    /** Whether the app may draw over other apps. */
    public static boolean isCanDrawOverlays(Context context) {
        // Settings.canDrawOverlays exists only from API 23 on.
        return Settings.canDrawOverlays(context);
    }
}
