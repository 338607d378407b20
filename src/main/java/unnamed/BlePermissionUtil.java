package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

/** Whether the app may connect to Bluetooth devices (a runtime permission from Android 12 on). */
public class BlePermissionUtil {
    public static boolean isHasConnectPermission(Context context) {
        // Before Android 12 these are not runtime permissions, so the answer is true. From 12 on,
        // both CONNECT and SCAN must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || PermissionUtils.hasSelfPermissions(context, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }
}
