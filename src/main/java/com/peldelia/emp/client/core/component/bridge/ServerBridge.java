/*
 * Lets a page script make an HTTP request without blocking. request reads the options, starts a
 * worker thread for NativeAjax.request and returns success at once, before any answer arrives. The
 * worker posts the outcome to the main looper, so the page's callbacks always run on the UI thread
 * and reach the activity captured when the call was made.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.other.NativeAjax;
import com.peldelia.emp.client.core.result.ResultUtil;

/** A request to a server for the page ("serverBridge"): request({url, method, params, headers,
 *  contentType}) asks on a thread of its own; the answer raises onServerResponseSuccess(body), an
 *  error or a status other than 2xx onServerResponseFailure(message, status). */
public class ServerBridge extends BaseBridge {
    public ServerBridge(BaseActivity context) {
        super(context);
    }

    public String request(JSONObject p) {
        final BaseActivity page = context;
        final Handler main = new Handler(Looper.getMainLooper());
        // Missing params or headers become empty objects, so NativeAjax always gets non-null maps.
        final JSONObject params = p.getJSONObject("params") == null ? new JSONObject() : p.getJSONObject("params");
        final JSONObject headers = p.getJSONObject("headers") == null ? new JSONObject() : p.getJSONObject("headers");
        new Thread(() -> {
            try {
                // The request is POST only when method equals "POST" in any case, and it sends a
                // JSON body only when contentType is "json". Any other value, null included, gives
                // the other choice. The answer array holds the status as an Integer, then the
                // body.
                Object[] a = NativeAjax.request(p.getString("url"), "POST".equalsIgnoreCase(p.getString("method")),
                        "json".equalsIgnoreCase(p.getString("contentType")), params, headers);
                int status = (Integer) a[0];
                main.post(() -> {
                    // status / 100 == 2 takes 200 to 299, so 204 succeeds and 304 fails with its
                    // status.
                    if (status / 100 == 2) EventManager.callBack(page, "onServerResponseSuccess", EventManager.getArgs(a[1]));
                    else EventManager.callBack(page, "onServerResponseFailure", a[1], status);
                });
            } catch (Exception e) {
                // A thrown exception, including a failed cast of the status, is reported with
                // status -1 and the exception's text.
                main.post(() -> EventManager.callBack(page, "onServerResponseFailure", e.toString(), -1));
            }
        }).start();
        return ResultUtil.getSuccessResult().toJSONString();
    }
}
