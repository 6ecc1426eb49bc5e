package com.jxccp.im.chat.common.entity;

import java.util.Map;

/** Stand-in for the JiaXin customer-service SDK's customer details (no chat service: only kept). */
public class JXCustomerConfig {
    public String cid, name, mobile, phone, email, address;
    public Map<String, String> extendFields;

    public void setCid(String v) { cid = v; }
    public void setName(String v) { name = v; }
    public void setMobile(String v) { mobile = v; }
    public void setPhone(String v) { phone = v; }
    public void setEmail(String v) { email = v; }
    public void setAddress(String v) { address = v; }
    public void setExtendFields(Map<String, String> v) { extendFields = v; }
}
