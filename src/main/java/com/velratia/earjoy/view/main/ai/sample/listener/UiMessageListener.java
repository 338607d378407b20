package com.velratia.earjoy.view.main.ai.sample.listener;

import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Hands the synthesizer's events to the screen's handler: what 10001 when an utterance starts to be
 * spoken, what 10005 with obj = the utterance id when it has been spoken.
 */
public class UiMessageListener implements SpeechSynthesizerListener {
    private final Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // The screen's handler must test for these same what values: 10001 here, 10005 below.
        // sendToTarget moves the event from the synthesizer's thread to the handler's thread.
        mainHandler.obtainMessage(10001, utteranceId).sendToTarget();
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // obj holds the utterance id, so the screen can tell which utterance finished.
        mainHandler.obtainMessage(10005, utteranceId).sendToTarget();
    }
}
