/*
 * ServiceClient calls this on the main thread. A success reply writes app.versionNo through
 * AppConfig, with the CoreService as context, and a failure is only logged.
 */
package com.evtemex.tordarel.app.services;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.net.client.ResponseCallback;

import org.json.JSONObject;

/** Keeps the newest version number of the host that the version query answers (CONF_APP_LASTVERSION_NO). */
public class AppVersionCallback implements ResponseCallback {
    private final CoreService service;

    public AppVersionCallback(CoreService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        JSONObject app = reply.optJSONObject("app");
        if (app != null) {
            // optString gives "" when versionNo is missing, so a reply with an app object but no
            // number stores an empty string.
            AppConfig.setValue("CONF_APP_LASTVERSION_NO", app.optString("versionNo"), service);
        }
    }

    @Override
    public void onFailure(String message) {
        AppLog.warn("AppVersionCallback", "version query failed: " + message);
    }
}
