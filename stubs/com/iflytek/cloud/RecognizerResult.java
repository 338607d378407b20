// iFlytek speech SDK stand-in (the SDK is not served): one piece of a recognizer's answer, as JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
