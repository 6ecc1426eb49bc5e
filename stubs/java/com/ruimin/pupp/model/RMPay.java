package com.ruimin.pupp.model;

/** Stand-in for the Ruimin payment SDK: one payment order. */
public class RMPay {
    private String tranData, appId, type;

    public void setTranData(String d) { tranData = d; }

    public String getTranData() { return tranData; }

    public void setAppId(String a) { appId = a; }

    public String getAppId() { return appId; }

    public void setType(String t) { type = t; }

    public String getType() { return type; }
}
