package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import com.sina.weibo.sdk.auth.AuthInfo;

/** Stand-in for the Weibo sign-in SDK: keeps the app's auth info and tells whether the Weibo app is installed. */
public class WbSdk {
    static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) { authInfo = info; }

    public static AuthInfo getAuthInfo() { return authInfo; }

    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
