package com.android.volley.toolbox;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

/** Stand-in for the app's Volley fork: requests made with an Apache HTTP client (as repackaged for Android). */
public class HttpClientStack {
    private final HttpClient client;

    public HttpClientStack(HttpClient client) {
        this.client = client;
    }

    public byte[] fetch(String url) throws IOException {
        HttpResponse r = client.execute(new HttpGet(url));
        int code = r.getStatusLine().getStatusCode();
        byte[] body = EntityUtils.toByteArray(r.getEntity());
        if (code != 200) throw new IOException("HTTP " + code + " for " + url);
        return body;
    }
}
