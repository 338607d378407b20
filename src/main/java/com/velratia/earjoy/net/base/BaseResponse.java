package com.velratia.earjoy.net.base;

/** The app backend's answer: code 0 with data, or another code with msg. */
public class BaseResponse<T> {
    public int code;
    public String msg;
    /**
     * Gson leaves this null when the answer carries no data.
     */
    public T data;
}
