package com.peldelia.emp.client.core.component.net.imple;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/** The HTTP(S) client of the image cache and the pages: the system's trust store, 15 s timeouts. */
public class HttpUtil {
    public static HttpClient getHttpsClient() {
        org.apache.http.client.config.RequestConfig rc = org.apache.http.client.config.RequestConfig.custom()
                .setConnectTimeout(15000).setSocketTimeout(15000).build();
        return HttpClients.custom().useSystemProperties().setDefaultRequestConfig(rc).build();
    }
}
