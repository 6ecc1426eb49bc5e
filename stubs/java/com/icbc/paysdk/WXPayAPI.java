package com.icbc.paysdk;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/** Stand-in for the ICBC payment SDK's WeChat part: none is set up here, so there is no instance. */
public class WXPayAPI {
    private static WXPayAPI instance;
    private IWXAPI api;

    public static WXPayAPI getInstance() { return instance; }

    public IWXAPI getWXApi() { return api; }
}
