package com.jxccp.im.chat.common.entity;

/** Stand-in for the JiaXin customer-service SDK's trader details (no chat service: only kept). */
public class JXTraderConfig {
    public String name, pid, suborgId, logoUrl;

    public void setName(String v) { name = v; }
    public void setPid(String v) { pid = v; }
    public void setSuborgId(String v) { suborgId = v; }
    public void setLogoUrl(String v) { logoUrl = v; }
}
