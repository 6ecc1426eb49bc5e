package com.ruimin.pupp.wechatPay;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the Ruimin payment SDK's WeChat part: keeps the intent that brought a pay result. */
public class RMWXPayAPI {
    private static final RMWXPayAPI INSTANCE = new RMWXPayAPI();
    Intent lastIntent;

    public static RMWXPayAPI getInstance() { return INSTANCE; }

    public void setPayBack(Intent intent, Activity activity) { lastIntent = intent; }
}
