package com.evtemex.tordarel.app.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtemex.tordarel.app.AppLog;

public class LoginBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = LoginBroadcastReceiver.class.getSimpleName();

    public LoginBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug(TAG, "用户登录成功.");
        // Any of these extras is null when the sender omits it; string concatenation then prints
        // "null" instead of throwing.
        String Uid = intent.getStringExtra("Uid");
        String ExtUid = intent.getStringExtra("ExtUid");
        String Mobile = intent.getStringExtra("Mobile");
        Log.d(TAG, "Uid = " + Uid + ", ExtUid = " + ExtUid + ", Mobile = " + Mobile);
    }
}
