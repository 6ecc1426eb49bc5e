package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/** Stand-in for the Weibo sign-in SDK: single sign-on needs the Weibo app; without it the sign-in fails. */
public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) { this.activity = activity; }

    public void authorize(WbAuthListener listener) {
        if (WbSdk.getAuthInfo() == null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "sdk not installed"));
        } else if (!WbSdk.isWbInstall(activity)) {
            listener.onFailure(new WbConnectErrorMessage("-2", "Weibo is not installed"));
        } else {
            listener.cancel();
        }
    }

    /** no Weibo activity is ever started, so no result comes back */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
