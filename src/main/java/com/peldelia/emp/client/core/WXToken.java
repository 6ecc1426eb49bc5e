/*
 * Gson fills these fields from JSON keys of the same names, so the field names must stay exactly
 * as written.
 */
package com.peldelia.emp.client.core;

/** WeChat's answer to an access-token request (read by Gson). */
public class WXToken {
    private String errcode;
    private String access_token;
    private String openid;

    public String getErrcode() { return errcode; }

    public String getAccess_token() { return access_token; }

    public String getOpenid() { return openid; }
}
