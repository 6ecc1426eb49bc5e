package com.icbc.paysdk.model;

/** Stand-in for the ICBC payment SDK: a payment answer. */
public class PayResp {
    private final String tranCode, tranMsg, orderNo;

    public PayResp(String tranCode, String tranMsg, String orderNo) {
        this.tranCode = tranCode;
        this.tranMsg = tranMsg;
        this.orderNo = orderNo;
    }

    public String getTranCode() { return tranCode; }

    public String getTranMsg() { return tranMsg; }

    public String getOrderNo() { return orderNo; }
}
