package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/** Stand-in for the Weibo sign-in SDK: single sign-on needs the Weibo app; without it the sign-in
 *  fails. With it the user refuses (cancel) unless a test's own call to setAnswerForTest gives the
 *  signed-in answer, the token (uid, access token) of its user. */
public class SsoHandler {
    private static Oauth2AccessToken answer;
    private final Activity activity;

    public SsoHandler(Activity activity) { this.activity = activity; }

    public static void setAnswerForTest(Oauth2AccessToken token) { answer = token; }

    public void authorize(WbAuthListener listener) {
        if (WbSdk.getAuthInfo() == null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "sdk not installed"));
        } else if (!WbSdk.isWbInstall(activity)) {
            listener.onFailure(new WbConnectErrorMessage("-2", "Weibo is not installed"));
        } else if (answer == null) {
            listener.cancel();
        } else {
            listener.onSuccess(answer);
        }
    }

    /** no Weibo activity is ever started, so no result comes back */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
