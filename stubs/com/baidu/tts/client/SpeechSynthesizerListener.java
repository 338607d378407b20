// Stand-in for Baidu's synthesizer listener (not served): an utterance's speech starts and finishes.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);
}
