/*
 * Keeps the logged-in user in a private preferences file of its own, and a non-empty token is what
 * counts as logged in. getLoginUser rebuilds a UserInfo2 from that file, and logout,
 * attachLoginInfo and putAppExtras all read the user through it. logout clears both this file and
 * UserStore's profile before it broadcasts. The other helpers read package metadata, name the
 * image folder and check account text, and several public methods are aliases of one another.
 */
package com.evtemex.tordarel.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.evtemex.android.common.util.SignDigest;
import com.evtemex.android.util.codec.TokenEncoder;
import com.evtemex.tordarel.app.model.AppInfo;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.model.UserInfo2;

import java.io.File;

import org.json.JSONObject;

/**
 * The host's helpers: the logged-in user (kept in preferences after a login), the app's version,
 * name and icon, the image download folder, account checks, and the login extras handed to a
 * plug-in app when it is started.
 */
public final class AppUtil {
    static final String LOGIN_PREFS = "login_user";

    private static SharedPreferences login(Context context) {
        return context.getApplicationContext().getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the user a login reply names (userId, token, account, nickName, extUid, mobile). */
    public static void saveLoginUser(JSONObject user, Context context) {
        // optString gives "" for a missing field, so every key is written. A reply without a token
        // therefore leaves the user logged out.
        login(context).edit().putString("userId", user.optString("userId"))
                .putString("token", user.optString("token")).putString("account", user.optString("account"))
                .putString("nickName", user.optString("nickName")).putString("extUid", user.optString("extUid"))
                .putString("mobile", user.optString("mobile")).apply();
    }

    public static boolean isLoggedIn(Context context) {
        // Only the token decides: an absent key or an empty string means logged out, whatever the
        // other fields hold.
        return !TextUtils.isEmpty(login(context).getString("token", null));
    }

    public static boolean isUserLoggedIn(Context context) {
        return isLoggedIn(context);
    }

    /** The logged-in user, or null when nobody is logged in. */
    public static UserInfo2 getLoginUser(Context context) {
        if (!isLoggedIn(context)) {
            return null;
        }
        SharedPreferences p = login(context);
        UserInfo2 user = new UserInfo2();
        user.userId = p.getString("userId", null);
        user.token = p.getString("token", null);
        user.account = p.getString("account", null);
        user.nickName = p.getString("nickName", null);
        user.extUid = p.getString("extUid", null);
        user.mobile = p.getString("mobile", null);
        return user;
    }

    public static UserInfo2 getCurrentUser(Context context) {
        return getLoginUser(context);
    }

    public static UserInfo2 getUser(Context context) {
        return getLoginUser(context);
    }

    public static void clearLoginUser(Context context) {
        login(context).edit().clear().apply();
    }

    /** Logs out: forgets the user and tells the plug-ins, which match the encoded token. */
    public static void logout(Context context) {
        // The user is read before the stores are cleared, so the broadcast can still carry the
        // token and id. With nobody logged in, both stores are still cleared, but nothing is
        // broadcast.
        UserInfo2 user = getLoginUser(context);
        clearLoginUser(context);
        UserStore.clear(context);
        if (user != null) {
            Intent intent = new Intent("com.talvilix.tordarel.android.logout");
            // The broadcast carries the encoded token, while putLoginExtras hands plug-ins the raw
            // token.
            intent.putExtra("LoginToken", TokenEncoder.encode(user.token));
            // msg is hand-built JSON; for example, userId "42" gives {"Uid":"42"}.
            intent.putExtra("msg", "{\"Uid\":\"" + user.userId + "\"}");
            context.sendBroadcast(intent);
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this checked exception is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    public static Integer getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /** The folder of downloaded images; files are named by ImageCacheFiles. */
    public static File getImageDir() {
        return new File(Environment.getExternalStorageDirectory(), "tordarel/images");
    }

    public static File getDownloadDir() {
        return getImageDir();
    }

    /** An account is a mobile number or a user name of 4 to 20 letters, digits or '_'. */
    public static boolean isValidAccount(String account) {
        // A non-phone account must start with a letter, followed by 3 to 19 letters, digits or
        // '_', for 4 to 20 characters in all. "ab_12" passes, "a12" (3 characters) fails, and
        // "1abcd" (leading digit) fails. Unlike isPhoneNumber, this branch does not trim the text.
        return account != null && (isPhoneNumber(account) || account.matches("[A-Za-z][A-Za-z0-9_]{3,19}"));
    }

    public static boolean isPhoneNumber(String text) {
        // The text is trimmed, then it must be exactly 11 digits: a leading 1, a second digit from
        // 3 to 9, then nine more digits. A string starting "12", or one with 10 digits, fails.
        return text != null && text.trim().matches("1[3-9]\\d{9}");
    }

    /**
     * The login extras a plug-in reads: Uid, LoginToken, NickName, ExtUid, Mobile, the app's
     * LOGIN_SECKEY and Sign, the digest of uid, token, extUid and the app's secret.
     */
    public static void attachLoginInfo(AppInfo2 app, Intent intent, Context context) {
        putLoginExtras(app.id, app.secKey, app.secret, intent, context);
    }

    public static void putAppExtras(AppInfo app, Intent intent, Context context) {
        putLoginExtras(app.appId, app.secKey, app.secret, intent, context);
    }

    /**
     * APP_ID and LOGIN_SECKEY are set even when nobody is logged in. The user extras and Sign are
     * added only for a logged-in user.
     */
    static void putLoginExtras(String appId, String secKey, String secret, Intent intent, Context context) {
        intent.putExtra("APP_ID", appId);
        intent.putExtra("LOGIN_SECKEY", secKey);
        UserInfo2 user = getLoginUser(context);
        if (user == null) {
            return;
        }
        String extUid = user.extUid == null ? "" : user.extUid;
        intent.putExtra("Uid", user.userId);
        intent.putExtra("LoginToken", user.token);
        intent.putExtra("NickName", user.nickName);
        intent.putExtra("ExtUid", extUid);
        intent.putExtra("Mobile", user.mobile);
        // The signed text joins userId, token, extUid and secret with no separators, and a null
        // secret counts as "". For example, userId "7", token "t", extUid "" and secret "s" sign
        // "7ts". Because extUid is normalised above, the ExtUid extra and the signed text always
        // agree.
        intent.putExtra("Sign", SignDigest.digest(user.userId + user.token + extUid + (secret == null ? "" : secret)));
    }
}
