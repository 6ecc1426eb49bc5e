package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo sign-in SDK: a granted token. */
public class Oauth2AccessToken {
    private final String uid, token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() { return uid; }

    public String getToken() { return token; }
}
