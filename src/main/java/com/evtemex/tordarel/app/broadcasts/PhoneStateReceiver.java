package com.evtemex.tordarel.app.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.services.CoreService;

public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        AppLog.debug(TAG, "Action[" + action + "]");

        // The constant is on the left of equals, so a null action falls through every branch
        // instead of throwing.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            AppLog.debug(TAG, "网络发生改变");
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            /**
             * 在启动完成后，启动应用服务。
             */
            AppLog.debug(TAG, "应用重启完毕.");
            // This explicit intent has no action, so CoreService.handleAction matches none of its
            // branches for it.
            Intent serviceIntent = new Intent(context, CoreService.class);
            context.startService(serviceIntent);
            AppLog.debug(TAG, "服务启动完毕.");
        }
    }
}
