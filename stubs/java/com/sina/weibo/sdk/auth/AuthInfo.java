package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo sign-in SDK: app key, redirect url and scope of the app. */
public class AuthInfo {
    public final String appKey, redirectUrl, scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
