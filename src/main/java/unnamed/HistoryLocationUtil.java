/*
 * Turns the per-earbud coordinates stored on a history record into LocationInfo entries and
 * formats a timestamp as relative text. A side becomes an entry only when it has a position, and
 * the two entries are ordered by update time so callers can take the first one.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.velratia.earjoy.bean.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryLocationUtil {
    /** Where each earbud of the record was last seen, the latest first (that is the one to look for). */
    public static List<LocationInfo> getLocationInfosByHistoryDevice(HistoryBluetoothDevice device) {
        List<LocationInfo> list = new ArrayList<>();
        LocationInfo left = side(device.getLeftDevLatitude(), device.getLeftDevLongitude(), device.getLeftDevUpdateTime());
        LocationInfo right = side(device.getRightDevLatitude(), device.getRightDevLongitude(), device.getRightDevUpdateTime());
        if (left != null) {
            list.add(left);
        }
        if (right != null) {
            // Right goes in at index 0 when its time is later than left's and is appended
            // otherwise; with no left the comparison is against -1. Example: left 100, right 200
            // gives [right, left], while equal times keep left first.
            list.add(right.getUpdateTime() > (left == null ? -1 : left.getUpdateTime()) ? 0 : list.size(), right);
        }
        return list;
    }

    private static LocationInfo side(double latitude, double longitude, long time) {
        // Only exactly 0, 0 counts as no fix; a point with one zero coordinate still makes an
        // entry.
        return latitude == 0 && longitude == 0 ? null : new LocationInfo(latitude, longitude, time);
    }

    /** How long ago time was, e.g. "5 minutes ago". */
    public static String descriptiveData(Context context, long time) {
        // The span is rounded to whole minutes and measured from the phone clock at the moment of
        // the call.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
