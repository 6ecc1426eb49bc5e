package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo sign-in SDK: why a sign-in failed. */
public class WbConnectErrorMessage {
    private final String code, message;

    public WbConnectErrorMessage(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorCode() { return code; }

    public String getErrorMessage() { return message; }
}
