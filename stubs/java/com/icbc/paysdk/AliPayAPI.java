package com.icbc.paysdk;

import android.content.Intent;

/** Stand-in for the ICBC payment SDK's Alipay part. No Alipay app answers here: every returning
 *  intent is answered "4000" (failed, unpaid). */
public class AliPayAPI {
    private static final AliPayAPI INSTANCE = new AliPayAPI();

    public static AliPayAPI getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Intent intent, IAliPayResultHandler handler) {
        handler.onResp("4000");
    }
}
