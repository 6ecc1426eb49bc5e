package com.tencent.mm.sdk.openapi;

/** Stand-in for the legacy WeChat SDK's API: there is no WeChat here, so registration fails. */
public interface IWXAPI {
    boolean registerApp(String appId);
}
