package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for xUtils' HTTP client: the request runs on a thread, its answer comes on the main thread. */
public class HttpUtils {
    private int timeout = 15000;

    public HttpUtils configTimeout(int ms) {
        timeout = ms;
        return this;
    }

    /**
     * Returns nothing, where xUtils returns an HttpHandler that can cancel the request, so here a
     * started request always runs to its callback.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod(method.name());
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                final int code = c.getResponseCode();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    byte[] b = new byte[4096];
                    for (int n; in != null && (n = in.read(b)) > 0; ) out.write(b, 0, n);
                }
                final String body = out.toString("UTF-8");
                main.post(() -> {
                    if (code < 400) callBack.onSuccess(new ResponseInfo<>(code, body));
                    else callBack.onFailure(new HttpException("HTTP " + code, null), body);
                });
            } catch (final Exception e) {
                main.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
            }
        }).start();
    }
}
