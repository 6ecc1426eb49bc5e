package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo sign-in SDK: the answer to a sign-in. */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
