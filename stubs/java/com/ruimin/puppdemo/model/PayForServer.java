package com.ruimin.puppdemo.model;

/** Stand-in for the Ruimin payment SDK's order envelope (filled by Gson): its transaction type. */
public class PayForServer {
    private String txnType;

    public String getTxnType() { return txnType; }
}
