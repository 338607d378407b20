package com.velratia.earjoy.view.main.ai;

public interface Const {
    /**
     * These are literal placeholder values that must be replaced with real credentials.
     */
    String APPKEY = "YOUR_API_KEY";// app key
    String SECRETKEY = "YOUR_SECRET_KEY"; // app secret

    /**
     * Passed as a string to the synthesizer and as a value in the recognizer params.
     */
    int APPID = 0;
}
