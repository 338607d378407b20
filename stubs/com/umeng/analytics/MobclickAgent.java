// Stand-in for Umeng's event reporting (part of com.umeng.umsdk:common, not served here): an event is
// taken only once UMConfigure.init ran after consent, and is written to the log when logging is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> data) {
        if (UMConfigure.isInit() && UMConfigure.isDebugLog()) {
            Log.d("MobclickAgent", eventId + (data == null ? "" : " " + data));
        }
    }
}
