package com.valvivik.net.httpclient;

/** Stand-in for the security SDK's Apache client: AbstractHttpClient over Apache's DefaultHttpClient. */
public class DefaultHttpClient extends AbstractHttpClient {
    public DefaultHttpClient() {
        super(new org.apache.http.impl.client.DefaultHttpClient());
    }
}
