package com.icbc.paysdk;

import android.content.Intent;

/** Stand-in for the ICBC payment SDK's Alipay part. No Alipay app answers here: every returning
 *  intent is answered "4000" (failed, unpaid), unless a test's own call to setResultForTest asks for
 *  another code ("9000" paid, "6001" cancelled). */
public class AliPayAPI {
    private static final AliPayAPI INSTANCE = new AliPayAPI();
    private static String answer = "4000";

    public static AliPayAPI getInstance() {
        return INSTANCE;
    }

    public static void setResultForTest(String resultStatus) {
        answer = resultStatus;
    }

    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        handler.onResp(answer);
    }
}
