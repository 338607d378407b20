// iFlytek speech SDK stand-in (the SDK is not served): event types of a synthesizer's onEvent and
// their bundle key; the stand-in synthesizer sends EVENT_TTS_BUFFER with the audio under "buffer".
package com.iflytek.cloud;

public class SpeechEvent {
    public static final int EVENT_SESSION_ID = 20001;
    public static final int EVENT_TTS_BUFFER = 21001;
    public static final String KEY_EVENT_SESSION_ID = "session_id";
}
