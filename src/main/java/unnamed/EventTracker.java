/*
 * Logs each usage event with its optional data and forwards it to a Statistics sink. Events reach
 * the sink only after both init and setStatistics have run, in either order; events before that
 * are only logged.
 */
package unnamed;

import android.content.Context;

import com.velratia.earjoy.utils.LogUtils;

import java.util.Map;

/** Usage events (analytics): written to the log, and handed to the statistics sink once init ran. */
public class EventTracker {
    /**
     * Eagerly created single instance, so all callers share one sink and one flag.
     */
    private static final EventTracker instance = new EventTracker();
    private Statistics statistics;
    private boolean initialized;

    public static EventTracker getInstance() {
        return instance;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public void init(Context context) {
        initialized = true;
    }

    public void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public void onEvent(Context context, String eventId, Map<String, String> data) {
        LogUtils.d("EventTracker", eventId + (data == null ? "" : " " + data));
        if (initialized && statistics != null) {
            statistics.onEvent(context, eventId, data);
        }
    }
}
