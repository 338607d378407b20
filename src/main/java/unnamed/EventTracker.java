package unnamed;

import android.content.Context;

import com.velratia.earjoy.utils.LogUtils;

import java.util.Map;

/** Usage events (analytics); the analytics service is not part of this build, so they are logged. */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public void onEvent(Context context, String event, Map<String, String> params) {
        LogUtils.d("EventTracker", event + (params == null ? "" : " " + params));
    }
}
