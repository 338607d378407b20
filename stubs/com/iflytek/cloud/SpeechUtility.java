// iFlytek speech SDK stand-in (the SDK is not served): the SDK's set-up with the app id; engines
// report init code 0 once it is made, 21001 before.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }

    static int initCode() {
        return utility == null ? 21001 : 0;
    }
}
