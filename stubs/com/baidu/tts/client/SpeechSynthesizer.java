// Stand-in for Baidu's speech synthesizer (not served; the engine is not rebuilt), with the members the
// app calls. It "speaks" the queued utterances in turn in the app's speech scheme
// (com.velratia.earjoy.stub.SpokenAudio): start callback, the text's audio on the speaker, finish
// callback after SpokenAudio.speakingMillis(text) on the main looper; pause/resume/stop act on that.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velratia.earjoy.stub.SpokenAudio;

import java.util.ArrayDeque;
import java.util.List;

public class SpeechSynthesizer {
    private static final SpeechSynthesizer instance = new SpeechSynthesizer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
    private final Runnable finish = this::finishUtterance;
    private Context context;
    private SpeechSynthesizerListener listener;
    private SpeechSynthesizeBag speaking;
    private long endAt;
    private long leftWhenPaused = -1;

    public static SpeechSynthesizer getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Both credential setters ignore their arguments and return 0; Baidu's synthesizer keeps them
     * to authorise online synthesis.
     */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /** 0 when ready; -1 without a context or listener. */
    public int initTts(TtsMode mode) {
        return context == null || listener == null ? -1 : 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (listener == null) {
            return -1;
        }
        queue.addAll(bags);
        if (speaking == null) {
            speakNext();
        }
        return 0;
    }

    private void speakNext() {
        speaking = queue.poll();
        if (speaking != null) {
            listener.onSpeechStart(speaking.getUtteranceId());
            SpokenAudio.play(speaking.getText());
            long millis = SpokenAudio.speakingMillis(speaking.getText());
            endAt = SystemClock.uptimeMillis() + millis;
            handler.postDelayed(finish, millis);
        }
    }

    private void finishUtterance() {
        String id = speaking.getUtteranceId();
        speaking = null;
        listener.onSpeechFinish(id);
        speakNext();
    }

    public int pause() {
        if (speaking != null && leftWhenPaused < 0) {
            handler.removeCallbacks(finish);
            leftWhenPaused = Math.max(0, endAt - SystemClock.uptimeMillis());
        }
        return 0;
    }

    public int resume() {
        if (leftWhenPaused >= 0) {
            endAt = SystemClock.uptimeMillis() + leftWhenPaused;
            handler.postDelayed(finish, leftWhenPaused);
            leftWhenPaused = -1;
        }
        return 0;
    }

    /**
     * Nothing of the utterance that was cut off is reported to the listener: no onSpeechFinish
     * call comes for it.
     */
    public int stop() {
        handler.removeCallbacks(finish);
        queue.clear();
        speaking = null;
        leftWhenPaused = -1;
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        context = null;
    }
}
