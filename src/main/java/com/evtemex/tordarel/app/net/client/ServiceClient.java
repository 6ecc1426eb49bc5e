/*
 * Posts the JSON of a ServiceRequest to one fixed URL on a new thread per call, parses the reply,
 * and hands it to the main looper. There the cancel flag and the reply code decide which callback
 * method runs, if any. One instance can serve many requests. The only state they share is the
 * volatile cancelled flag, so a single cancel silences every request still under way on that
 * client, and nothing resets the flag.
 */
package com.evtemex.tordarel.app.net.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtemex.tordarel.app.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one service request to a service URL: a JSON POST on a worker thread, whose reply
 * ({"code": "0000" on success, "msg": text, ...}) reaches the callback on the main thread unless
 * the client was cancelled first. execute and send do the same.
 */
public class ServiceClient {
    private static final String TAG = "ServiceClient";
    private final String url;
    /**
     * Volatile because cancel may run on one thread while the main thread reads the flag. It is
     * read only in the posted runnable, so a network call already under way is never interrupted,
     * only its answer is dropped.
     */
    private volatile boolean cancelled;

    public ServiceClient(Context context, String url) {
        this.url = url;
    }

    public void execute(ServiceRequest request, ResponseCallback callback) {
        send(request, callback);
    }

    public void send(final ServiceRequest request, final ResponseCallback callback) {
        // Bound to the main looper, so the callback always runs on the UI thread, whatever thread
        // send was called from.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own named thread (service-METHOD) with no pool, so many sends in a
        // loop, as in CrashUploader, run in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    // An HTTP error status makes getInputStream throw IOException, and a body that
                    // is not a JSON object throws JSONException; both leave reply null.
                    reply = new JSONObject(post(request.toJson()));
                } catch (IOException | JSONException e) {
                    AppLog.warn(TAG, request.getMethod() + " at " + url + ": " + e);
                }
                final JSONObject answer = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the answer is delivered, not when it is sent, so a cancel
                        // issued while the request is in flight still suppresses the callback. A
                        // null callback makes the request fire-and-forget, as LocationReporter
                        // uses it.
                        if (cancelled || callback == null) {
                            return;
                        }
                        // Only the exact string "0000" counts as success. optString returns "" for
                        // a missing code, so such a reply goes to onFailure. Example:
                        // {"code":"0001","msg":"bad"} leads to onFailure("bad").
                        if (answer != null && "0000".equals(answer.optString("code"))) {
                            callback.onSuccess(answer);
                        } else {
                            // The null fallback means onFailure(null) covers two cases: no
                            // parsable reply at all, or a reply without msg.
                            callback.onFailure(answer == null ? null : answer.optString("msg", null));
                        }
                    }
                });
            }
        }, "service-" + request.getMethod()).start();
    }

    /** The callback of a request still on its way is not called any more. */
    public void cancel() {
        cancelled = true;
    }

    private String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take 15 s and reading 30 s. A timeout surfaces as an IOException and
            // so reaches the caller as onFailure(null).
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Collects the whole body as bytes before decoding, so a multi-byte UTF-8
                // character split across two reads still decodes correctly.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
