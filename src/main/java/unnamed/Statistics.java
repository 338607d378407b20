package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** The analytics sink: usage events go to Umeng (reported once Umeng is initialised after consent). */
public class Statistics {
    private static final Statistics instance = new Statistics();

    public static Statistics getInstance() {
        return instance;
    }

    public void onEvent(Context context, String eventId, Map<String, String> data) {
        // Copied into a Map<String, Object>, the type onEventObject takes; null data stays null.
        MobclickAgent.onEventObject(context, eventId, data == null ? null : new HashMap<String, Object>(data));
    }
}
