package com.velratia.earjoy.bean.login;

/** The access and refresh token pair the backend issues on login and on refresh. */
public class UserTokenVO {
    /**
     * There are no setters, so both stay null unless filled from the backend's answer.
     */
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
