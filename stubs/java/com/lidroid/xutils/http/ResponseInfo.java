package com.lidroid.xutils.http;

/** Stand-in for xUtils: a response and its body. */
public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
