package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.tencent.connect.auth.QQToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK. Sign-in needs the QQ app; where it is not installed login answers
 * onError. Where it is, the user refuses (onError) unless a test's own call to setLoginForTest gives
 * a signed-in answer: the session (access_token, expires_in, openid) that login answers, and the
 * user whose info (UserInfo) and union id (UnionInfo) that session may ask for. The session holds the
 * token and open id it is given.
 */
public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static JSONObject signedIn, signedInUser;
    private final QQToken token;

    public static void setLoginForTest(JSONObject session, JSONObject user) {
        signedIn = session;
        signedInUser = user;
    }

    /** the signed-in user, for the session of that answer; else null */
    public static JSONObject userOf(QQToken session) {
        return signedIn != null && session.isSessionValid() && session.getAccessToken().equals(signedIn.optString("access_token"))
                && session.getOpenId().equals(signedIn.optString("openid")) ? signedInUser : null;
    }

    private Tencent(String appId) { token = new QQToken(appId); }

    public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The QQ SDK's login opens QQ's authorisation screen and answers later through
     * onActivityResultData; this stub answers the listener at once, before login returns.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isQQInstalled(activity) || signedIn == null) {
            listener.onError(new UiError(-1, isQQInstalled(activity) ? "sign-in refused" : "QQ is not installed", null));
            return -1;
        }
        try {
            listener.onComplete(new JSONObject(signedIn.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) { token.setOpenId(openId); }

    public boolean isSessionValid() { return token.isSessionValid(); }

    public QQToken getQQToken() { return token; }

    /** results of a QQ activity reach no listener here: no QQ activity is ever started */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
