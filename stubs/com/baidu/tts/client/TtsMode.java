// Stand-in for Baidu's synthesizer mode (not served).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
