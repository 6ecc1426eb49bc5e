package com.icbc.paysdk;

import android.content.Context;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Stand-in for the ICBC payment SDK's WeChat part: the WeChat open SDK's API that a WeChat payment
 *  goes through; there is none until a payment sets it up (init). */
public class WXPayAPI {
    private static WXPayAPI instance;
    private final IWXAPI api;

    private WXPayAPI(IWXAPI api) { this.api = api; }

    public static void init(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        instance = new WXPayAPI(api);
    }

    public static WXPayAPI getInstance() { return instance; }

    public IWXAPI getWXApi() { return api; }
}
