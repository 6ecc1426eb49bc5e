package com.lidroid.xutils.http.client;

/** Stand-in for xUtils: request methods. */
public class HttpRequest {
    /**
     * Holds only GET and POST, where xUtils' enum also has PUT, DELETE, HEAD and others.
     */
    public enum HttpMethod { GET, POST }
}
