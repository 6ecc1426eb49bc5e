/*
 * ServiceClient calls exactly one of these two methods once per request, and neither when the
 * client was cancelled or the callback passed in was null.
 */
package com.evtemex.tordarel.app.net.client;

import org.json.JSONObject;

/**
 * The answer to a service request, on the main thread: the reply object when its code is "0000",
 * else the reply's message (null when the service could not be reached or answered no JSON).
 */
public interface ResponseCallback {
    void onSuccess(JSONObject reply);

    void onFailure(String message);
}
