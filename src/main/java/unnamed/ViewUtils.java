package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Small view helpers of the LX screens. */
public class ViewUtils {
    public static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Enables or disables a group and everything in it; a disabled group is dimmed. */
    public static void enableControls(boolean enable, ViewGroup group) {
        group.setEnabled(enable);
        // Alpha on the group dims everything drawn inside it.
        group.setAlpha(enable ? 1f : 0.4f);
        // Only direct children are switched; grandchildren keep their own enabled state.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enable);
        }
    }
}
