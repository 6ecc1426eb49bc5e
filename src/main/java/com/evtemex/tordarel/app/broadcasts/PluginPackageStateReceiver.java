package com.evtemex.tordarel.app.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtemex.tordarel.app.AppLog;

public class PluginPackageStateReceiver extends BroadcastReceiver {

    private static final String TAG = PluginPackageStateReceiver.class.getSimpleName();

    public PluginPackageStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every branch only logs the package URI from getDataString(); any other action is
        // ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            AppLog.debug(TAG, "ACTION_PACKAGE_ADDED : " + intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            AppLog.debug(TAG, "ACTION_PACKAGE_CHANGED : " + intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            // -1000 is only the fallback shown when EXTRA_UID is absent, so a missing uid stands
            // out from a real one.
            AppLog.debug(TAG, "ACTION_PACKAGE_DATA_CLEARED : " + intent.getDataString() + ", " +
                    "extra_uid = " + intent.getIntExtra(Intent.EXTRA_UID, -1000));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            AppLog.debug(TAG, "ACTION_PACKAGE_REMOVED : " + intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            AppLog.debug(TAG, "ACTION_PACKAGE_REPLACED : " + intent.getDataString());
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            AppLog.debug(TAG, "ACTION_PACKAGE_RESTARTED : " + intent.getDataString());
        }
    }
}
