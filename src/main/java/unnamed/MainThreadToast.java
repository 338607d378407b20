/*
 * Posts each toast to the main looper through a new Handler, using the application context, so
 * callers on any thread can show one.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.velratia.earjoy.EarJoyApplication;

/** Toasts from any thread. */
public class MainThreadToast {
    public static void showToastShort(String text) {
        // Posting means the toast appears a little later, even when this is called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(EarJoyApplication.getInstance(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showToastShort(@StringRes int resId) {
        showToastShort(EarJoyApplication.getInstance().getString(resId));
    }

    /** Shown for about ms milliseconds (a long toast above 2 s). */
    public static void showToast(String text, int ms) {
        // Toasts have only two lengths, so ms just picks one: 3000 gives LENGTH_LONG, and 2000 or
        // less gives LENGTH_SHORT.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(EarJoyApplication.getInstance(), text,
                ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
