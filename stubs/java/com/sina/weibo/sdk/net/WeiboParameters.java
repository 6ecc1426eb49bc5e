package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

/** Stand-in for the Weibo SDK: the query parameters of an API call. */
public class WeiboParameters extends LinkedHashMap<String, Object> {
    public final String appKey;

    public WeiboParameters(String appKey) { this.appKey = appKey; }
}
