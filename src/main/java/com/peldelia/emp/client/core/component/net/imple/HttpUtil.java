/*
 * Builds a new client on each call, with 15000 ms connect and socket timeouts. useSystemProperties
 * makes it take proxy and TLS settings from the JVM system properties.
 */
package com.peldelia.emp.client.core.component.net.imple;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.impl.client.HttpClients;

/** The HTTP(S) client of the image cache and the pages: the system's trust store, 15 s timeouts; Apache's
 *  client as repackaged for Android, which loads beside the platform's own org.apache.http classes. */
public class HttpUtil {
    public static HttpClient getHttpsClient() {
        RequestConfig rc = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(15000).build();
        return HttpClients.custom().useSystemProperties().setDefaultRequestConfig(rc).build();
    }
}
