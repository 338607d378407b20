// iFlytek speech SDK stand-in (the SDK is not served; no synthesis engine is rebuilt): the synthesizer,
// one per process. It "speaks" in the app's speech scheme (com.velratia.earjoy.stub.SpokenAudio):
// onSpeakBegin, the audio as event 21001 (bundle "buffer") when "tts_data_notify" is "1", the text's
// audio on the speaker, then onCompleted after SpokenAudio.speakingMillis(text), all on the main
// thread. A new startSpeaking or stopSpeaking ends the utterance being said without completion;
// pauseSpeaking holds its completion until resumeSpeaking; isSpeaking until it completes.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velratia.earjoy.stub.SpokenAudio;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final Object utterance = new Object();
    private SynthesizerListener listener;
    private Runnable completion;
    private long endsAt, left = -1;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        int code = SpeechUtility.initCode();
        if (listener != null) {
            synthesizer.main.post(() -> listener.onInit(code));
        }
        return synthesizer;
    }

    /** "params" null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if (key.equals("params") && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Never calls onBufferProgress or onSpeakProgress, unlike the iFlytek SDK, which reports
     * buffering and speaking progress during an utterance.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (SpeechUtility.initCode() != 0) {
            return SpeechUtility.initCode();
        }
        stopSpeaking();
        main.postAtTime(() -> {
            listener.onSpeakBegin();
            if ("1".equals(params.get("tts_data_notify"))) {
                Bundle buffer = new Bundle();
                buffer.putByteArray("buffer", SpokenAudio.encode(text));
                listener.onEvent(SpeechEvent.EVENT_TTS_BUFFER, 0, 0, buffer);
            }
            SpokenAudio.play(text);
            this.listener = listener;
            completion = () -> {
                completion = null;
                listener.onCompleted(null);
            };
            endsAt = SystemClock.uptimeMillis() + SpokenAudio.speakingMillis(text);
            main.postAtTime(completion, utterance, endsAt);
        }, utterance, SystemClock.uptimeMillis());
        return 0;
    }

    public void stopSpeaking() {
        main.removeCallbacksAndMessages(utterance);
        completion = null;
        left = -1;
    }

    public void pauseSpeaking() {
        if (completion != null && left < 0) {
            left = endsAt - SystemClock.uptimeMillis();
            main.removeCallbacks(completion);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (completion != null && left >= 0) {
            endsAt = SystemClock.uptimeMillis() + left;
            left = -1;
            main.postAtTime(completion, utterance, endsAt);
            listener.onSpeakResumed();
        }
    }

    public boolean isSpeaking() {
        return completion != null;
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            synthesizer = null;
        }
        return true;
    }
}
