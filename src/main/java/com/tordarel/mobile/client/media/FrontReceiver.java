/*
 * Listens for a broadcast and, when the app's own process is not at foreground importance,
 * launches a VIEW intent for a fixed deep-link URI from the main activity held by AppManager. The
 * public isAppOnForeground check does this by scanning the running processes.
 */
package com.tordarel.mobile.client.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.peldelia.emp.client.manager.AppManager;

import java.util.List;

public class FrontReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        boolean foreground = isAppOnForeground(context);
        Activity aty = AppManager.getApp().getMainActivity();
        if (!foreground) {

            //页面跳转-DeepLink
            Intent destinationIntent = new Intent("android.intent.action.VIEW");

            destinationIntent.setData(Uri.parse("transation_peldelia://com.huawei.codelabpush/deeplink?"));

            // The VIEW intent goes to whichever activity declares this URI's scheme and host; the
            // query part after the question mark is empty.
            aty.startActivity(destinationIntent);
        }

    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as background, so onReceive then opens the deep link.
        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Both the process name and the importance must match: a process of this package at
            // visible or service importance still counts as background.
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
