package com.velratia.earjoy.view.main.ai.gpt;

/** Reply of the AI backend: code 0 with the result text in data. */
public class GPTResponseData {
    /**
     * Filled by Gson from the JSON fields code and data. A reply without code reads as 0, i.e.
     * success.
     */
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GPTResponseData{code=" + code + ", data='" + data + "'}";
    }
}
