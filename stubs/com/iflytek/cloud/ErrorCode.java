// iFlytek speech SDK stand-in (the SDK is not served): the code an engine call returns when it starts.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
