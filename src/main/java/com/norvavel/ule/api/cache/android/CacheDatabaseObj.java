/*
 * A plain row record with public fields; key is what DataDbCacheProvider stores and finds it by.
 */
package com.norvavel.ule.api.cache.android;

/**
 * One stored reply: its cache key, text, expiry time (millis) and the details of the reply.
 */
public class CacheDatabaseObj {
    public String key;
    public String name;
    public String data;
    public String msg;
    public String type;
    public String encode;
    public long length;
    public long expired;
    public int ret_code;
}
