/*
 * Answers a script debug request with a JSON object. Its "debug" flag mirrors
 * GlobalManager.isConnectJSDebugServer, and its message is empty when a debugger is connected.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.manager.GlobalManager;

import org.json.JSONException;
import org.json.JSONObject;

/** A page script's debug request (BaseActivity.debug). With no script debugger connected
 *  (GlobalManager.isConnectJSDebugServer) the answer says so. */
public class DebugManager {
    public JSONObject debug(String postData) {
        try {
            return new JSONObject().put("debug", GlobalManager.isConnectJSDebugServer)
                    .put("message", GlobalManager.isConnectJSDebugServer ? "" : "no script debugger connected");
        } catch (JSONException e) {
            // put with a non-null name and a boolean or a string does not throw here, so the
            // checked exception only becomes an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
