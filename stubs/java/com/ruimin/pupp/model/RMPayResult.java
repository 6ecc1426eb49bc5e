package com.ruimin.pupp.model;

/** Stand-in for the Ruimin payment SDK: the result of a payment call. */
public class RMPayResult {
    private final int errorCode;
    private final String errorMessage, data;

    public RMPayResult(int errorCode, String errorMessage, String data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    public String getData() { return data; }
}
