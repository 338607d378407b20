/*
 * Wraps one partial wake lock made in the constructor. Reference counting is off, so a single
 * release undoes any number of acquires. A release when nothing is held is skipped.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake while a translation screen is in front. */
public class WakeLockManager {
    private final PowerManager.WakeLock wakeLock;

    public WakeLockManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EarJoy:translation");
        wakeLock.setReferenceCounted(false);
    }

    public void acquireWakeLock() {
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
