package com.evtemex.tordarel.app.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtemex.tordarel.app.AppLog;

public class MsgBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = MsgBroadcastReceiver.class.getSimpleName();

    public MsgBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only records that a broadcast arrived; the intent's action and extras are not read.
        AppLog.debug(TAG, "接收到一个消息。");
    }
}
