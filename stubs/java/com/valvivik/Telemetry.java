package com.valvivik;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the security SDK's usage telemetry: counts the events MSecClient and the wrapped HTTP
 *  clients record, sends nothing. */
public final class Telemetry {
    public static final int INIT_SDK = 1, CONTEXT_NULL = 2, WEBVIEW_NULL = 3, CONNECT_WEBVIEW = 4, INVALID_URL = 5,
            PROTECT_LOCAL_HTML = 6, PROTECT_BODY = 7, GET_AUTHENTICATE_TOKEN = 8, START_DATA_COLLECTION = 9,
            LOG_DETAIL = 10, DECRYPT_RESPONSE_BODY = 11, ENCRYPT_REQUEST_BODY = 12, GET_HEADER_KEY = 13,
            GET_REQUEST_HEADER = 14, ON_RESPONSE_HEADER = 15, EMPTY_RESPONSE_HEADER = 16, NO_APACHE_HTTP_CLIENT = 17,
            NO_OK_HTTP3 = 18, NO_DCLOUD_OK_HTTP3 = 19, NO_ASYNC_HTTP_CLIENT = 20, NO_ANDROID_ASYNC = 21,
            ASYNC_HTTP_CLIENT = 22, APACHE_HTTP_CLIENT = 23;
    public static boolean logDetail;
    static final Map<Integer, Integer> counts = new HashMap<>();

    public static synchronized void record(int event) {
        counts.merge(event, 1, Integer::sum);
    }

    public static void recordCall(int event) {
        record(event);
    }

    /** a wrapped HTTP client was made */
    public static void reportUsage(int event) {
        record(event);
    }
}
