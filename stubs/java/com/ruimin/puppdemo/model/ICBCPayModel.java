package com.ruimin.puppdemo.model;

import com.ruimin.pupp.model.RMPay;

/** Stand-in for the Ruimin payment SDK's ICBC envelope (filled by Gson): the order in reqData. */
public class ICBCPayModel {
    private String txnType;
    private RMPay reqData;

    public RMPay getReqData() { return reqData; }
}
