package com.velratia.earjoy.bean.ai;

/** Access token of the chat service. */
public class TokenInfoBean {
    /**
     * Named after the service's key, underscore included.
     */
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
