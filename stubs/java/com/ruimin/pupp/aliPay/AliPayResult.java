package com.ruimin.pupp.aliPay;

/** Stand-in for the Ruimin payment SDK: the Alipay result codes. */
public enum AliPayResult {
    SUCCESS(9000), CANCEL(6001), FAIL(4000);

    private final int code;

    AliPayResult(int code) { this.code = code; }

    public int getCode() { return code; }
}
