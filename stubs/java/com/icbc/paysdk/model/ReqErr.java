package com.icbc.paysdk.model;

/** Stand-in for the ICBC payment SDK: a request that could not be handled. */
public class ReqErr {
    private final String errorType;

    public ReqErr(String errorType) { this.errorType = errorType; }

    public String getErrorType() { return errorType; }
}
