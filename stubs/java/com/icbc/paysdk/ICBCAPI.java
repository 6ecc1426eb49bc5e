package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

/**
 * Stand-in for the ICBC payment SDK. No ICBC app or bank is reached here: a payment is answered at
 * once, to the app's activity that handles ICBC answers (an IPayEventHandler), with tran code "2"
 * (failed, unpaid), unless a test's own call to setResultForTest asks for another code ("1" paid,
 * "4" cancelled). An intent without an answer is handled as an error.
 */
public class ICBCAPI {
    private static String answer = "2";

    public static void setResultForTest(String tranCode) {
        answer = tranCode;
    }

    /** pays an order: sends the answer to the app's ICBC result activity */
    public static void pay(Context context) {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityInfo a : activities) {
            try {
                if (!IPayEventHandler.class.isAssignableFrom(Class.forName(a.name, false, ICBCAPI.class.getClassLoader()))) continue;
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent i = new Intent().setClassName(context, a.name).putExtra("tranCode", answer)
                    .putExtra("tranMsg", "1".equals(answer) ? "paid" : "4".equals(answer) ? "cancelled" : "unpaid");
            if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return;
        }
    }

    public void handleIntent(Intent intent, IPayEventHandler handler) {
        String code = intent.getStringExtra("tranCode");
        if (code == null) handler.onErr(new ReqErr("no payment answer"));
        else handler.onResp(new PayResp(code, intent.getStringExtra("tranMsg"), null));
    }
}
