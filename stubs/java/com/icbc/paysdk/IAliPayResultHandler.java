package com.icbc.paysdk;

/** Stand-in for the ICBC payment SDK: receives an Alipay result code ("9000" paid, "6001" cancelled). */
public interface IAliPayResultHandler {
    void onResp(String respCode);
}
