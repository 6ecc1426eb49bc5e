/*
 * Performs one HTTP exchange and reports each stage through an Ihttptaskhandler. The constructor
 * checks config and builds the URL once. start() runs run() on a new thread, and run() fills a
 * single httptaskresult, passing it to Start, to Progress once status and headers are read, and
 * finally to Complete or Error. SetIhttptaskhandler must be called before run, since run calls the
 * handler without a check.
 */
package com.norvavel.ule.api.task;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.Ihttptaskhandler;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends one request (server + path + query; the form body as given) on its own thread and tells
 * its handler Start, Progress once the reply's headers are in, then Complete with the reply text
 * or Error with the reason (no connection, or a status other than 200).
 */
public class httptask4ule implements Runnable {
    protected final Configitem config;
    private final URL url;
    private Ihttptaskhandler handler;

    public httptask4ule(Configitem config) throws httptaskException {
        if (config == null || config.URL == null || config.server == null) {
            throw new httptaskException("no server or path to send the request to");
        }
        this.config = config;
        try {
            // The parts are joined with no separator, so any slash or '?' must already be in
            // server, URL or QueryParams; a null QueryParams adds nothing.
            url = new URL(config.server + config.URL + (config.QueryParams == null ? "" : config.QueryParams));
        } catch (MalformedURLException e) {
            throw new httptaskException(e.getMessage());
        }
    }

    public void SetIhttptaskhandler(Ihttptaskhandler handler) {
        this.handler = handler;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        httptaskresult result = new httptaskresult(config, null);
        handler.Start(result);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Both times are in milliseconds: 15 s to connect and 30 s between reads.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any Method other than GET in any case, null included, is sent as POST; for example
            // "get" gives GET, and "PUT" gives POST with a body.
            conn.setRequestMethod("GET".equalsIgnoreCase(config.Method) ? "GET" : "POST");
            if (!"GET".equalsIgnoreCase(config.Method)) {
                // A null PostParams still sends an empty form body.
                byte[] body = (config.PostParams == null ? "" : config.PostParams).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            result.responseCode = conn.getResponseCode();
            result.contentType = conn.getContentType();
            result.contentEncode = conn.getContentEncoding();
            // Progress is reported for every status, before the 200 check.
            handler.Progress(result);
            // Any other status, 201 and 204 included, ends as Error with a Message such as "HTTP
            // 404", and the body is not read.
            if (result.responseCode != HttpURLConnection.HTTP_OK) {
                result.Message = "HTTP " + result.responseCode;
                handler.Error(result);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            in.close();
            // contentLength counts bytes, not characters, and the text is decoded as UTF-8
            // whatever contentType says.
            result.contentLength = text.size();
            result.Response = text.toString("UTF-8");
            handler.Complete(result);
        } catch (IOException e) {
            // Failures while connecting or reading, timeouts included, land here; if one comes
            // before the status is read, Progress was never called.
            result.Message = e.getMessage();
            handler.Error(result);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
