/*
 * Converts dp to whole pixels with the screen density: 8 dp at density 2.5 gives 20 px.
 */
package unnamed;

import android.content.Context;

/** Screen sizes. */
public class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
