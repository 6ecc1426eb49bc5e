/*
 * Downloads an app package on a new thread and opens the system installer on the saved file, but
 * only if the download raises no IOException. download returns at once, and each call starts its
 * own thread named app-download.
 */
package com.evtemex.tordarel.app.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evtemex.android.lib.net.FileDownloader;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.models.AppInfo2;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/** Downloads an app's package into the download folder, then asks the system to install it. */
public class AppDownloader {
    private static AppDownloader instance;
    private final Context context;

    private AppDownloader(Context context) {
        // Only the application context is held, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppDownloader getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDownloader(context);
        }
        return instance;
    }

    public void download(final AppInfo2 app) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is named from the id and the version name: id a1 and version 2.0 give
                // a1-2.0.apk, so fetching the same version twice targets one file.
                File apk = new File(AppUtil.getDownloadDir(), app.appId + "-" + app.versionName + ".apk");
                try {
                    FileDownloader.download(new URL(app.appUrl), apk);
                } catch (IOException e) {
                    AppLog.warn("AppDownloader", "download of " + app.appUrl + " failed: " + e);
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // Needed because the start comes from the application context, not from an
                // activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }, "app-download").start();
    }
}
