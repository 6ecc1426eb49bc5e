package com.android.volley.toolbox;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/** Stand-in for the app's Volley fork: requests made with an Apache HTTP client. */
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
