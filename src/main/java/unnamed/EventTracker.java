package unnamed;

import android.content.Context;

import com.velratia.earjoy.utils.LogUtils;

import java.util.Map;

/** Usage events (analytics); written to the log. */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public void onEvent(Context context, String eventId, Map<String, String> data) {
        LogUtils.d("EventTracker", eventId + (data == null ? "" : " " + data));
    }
}
