package com.tencent.connect.auth;

/** Stand-in for the QQ sign-in SDK: the session token (app id, access token, open id). */
public class QQToken {
    public final String appId;
    String accessToken, expiresIn, openId;

    public QQToken(String appId) { this.appId = appId; }

    public void setOpenId(String openId) { this.openId = openId; }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getOpenId() { return openId; }

    public String getAccessToken() { return accessToken; }

    /**
     * The QQ SDK judges a session by whether its access token has expired; this stub ignores
     * expiresIn and needs an open id instead.
     */
    public boolean isSessionValid() { return accessToken != null && openId != null; }
}
