package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Stand-in for the legacy WeChat SDK's factory: an API that finds no WeChat app to register with. */
public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }
        };
    }
}
