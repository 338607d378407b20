/*
 * Formats today's date with Locale.US, so the digits stay ASCII whatever the device locale.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Today's date, e.g. "2024-05-31". */
    public static String getToDayStr() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
