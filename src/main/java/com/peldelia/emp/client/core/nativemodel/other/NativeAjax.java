/*
 * Runs one HTTP exchange for a page model. send() reads the url, method, content type, params and
 * headers from the model's properties on the calling thread and hands them to request() on a new
 * thread. It posts the outcome back to the main looper, where fire() raises the success or failure
 * event. request() and form() are static and share no state, so request() also serves any caller
 * with its own arguments.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A page's request to a server ("emp-ajax"): send() asks "url" by "method" (GET, or POST) with
 *  "params" (a JSON object: form fields, or the JSON body when "contentType" is json) and "headers",
 *  on a thread of its own. The answer raises MODELIDonSuccess(body); an error or a status other than
 *  2xx raises MODELIDonFailure(message, status). */
public class NativeAjax extends BaseWidgetModel {
    private static final long serialVersionUID = 1L;

    public NativeAjax(BaseActivity context) {
        super(context);
        setType("emp-ajax");
    }

    public void send() {
        final String url = getProperty("url");
        final boolean post = "POST".equalsIgnoreCase(getProperty("method"));
        final boolean json = "json".equalsIgnoreCase(getProperty("contentType"));
        // Params and headers each come from a JSON-object property when there is one, else from
        // parsing the string property, else an empty object when that string is empty, so
        // request() never gets null for either.
        final JSONObject params = getPropertyJSONObject("params") != null ? getPropertyJSONObject("params")
                : Tools.isStrEmpty(getProperty("params")) ? new JSONObject() : JSONObject.parseObject(getProperty("params"));
        final JSONObject headers = getPropertyJSONObject("headers") != null ? getPropertyJSONObject("headers")
                : Tools.isStrEmpty(getProperty("headers")) ? new JSONObject() : JSONObject.parseObject(getProperty("headers"));
        // The handler is made on the calling thread but bound to the main looper, so the events
        // fire on the UI thread while the network work stays off it, as Android requires.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Object[] answer = request(url, post, json, params, headers);
                int status = (Integer) answer[0];
                // Integer division keeps statuses 200 to 299 as success: 204 gives 2, while 302
                // gives 3 and goes to onFailure with its body.
                if (status / 100 == 2) main.post(() -> fire("onSuccess", answer[1]));
                else main.post(() -> fire("onFailure", answer[1], status));
            } catch (Exception e) {
                // Any exception, such as a malformed url or a timeout, becomes onFailure with the
                // exception text and status -1, a value no HTTP response carries.
                main.post(() -> fire("onFailure", e.toString(), -1));
            }
        }).start();
    }

    /** asks url (GET, or POST) with params as form fields or JSON; answers {status, body} */
    public static Object[] request(String url, boolean post, boolean json, JSONObject params, JSONObject headers) throws java.io.IOException {
        String body = json ? params.toJSONString() : form(params);
        // For GET a non-empty body goes into the query: url /a?x=1 with params {q:"a b"} becomes
        // /a?x=1&q=a+b, joined by & because the url already holds a ?.
        String target = !post && !body.isEmpty() ? url + (url.contains("?") ? "&" : "?") + body : url;
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        // Headers are set before the POST Content-Type below, so that line replaces any
        // Content-Type the page gave.
        for (Map.Entry<String, Object> h : headers.entrySet()) c.setRequestProperty(h.getKey(), String.valueOf(h.getValue()));
        if (post) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", json ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // Statuses from 400 up carry their body on the error stream, which may be null and then
        // leaves the body empty.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                i.transferTo(buf);
            }
        }
        // Index 0 is the status as an Integer and index 1 the body decoded as UTF-8; send() casts
        // by this order.
        return new Object[]{status, buf.toString("UTF-8")};
    }

    private static String form(JSONObject params) throws java.io.UnsupportedEncodingException {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (b.length() > 0) b.append('&');
            // Each key and value is URL-encoded as UTF-8, pairs follow the object's iteration
            // order, and a null value becomes the text null.
            b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return b.toString();
    }
}
