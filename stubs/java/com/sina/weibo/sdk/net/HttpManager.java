package com.sina.weibo.sdk.net;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Stand-in for the Weibo SDK's HTTP helper: one request with the parameters in the query; the body,
 *  or null when the request fails. */
public class HttpManager {
    public static String openUrl(Context context, String url, String method, WeiboParameters params) {
        try {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + q).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }
}
