/*
 * Handles the answer to the service list request.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.http.service.ResponseCallback;

import org.json.JSONObject;

/**
 * The answer to the service list request: stored, then the splash goes on. When the list can't
 * be had, the start falls back to the default initialisation.
 */
class ServiceRequestListener implements ResponseCallback {
    private final SplashUI ui;

    ServiceRequestListener(SplashUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        // A reply is handled exactly like an init reply. A new SplashInitListener hides the
        // progress view, saves apps, config and rid, then schedules the splash.
        new SplashInitListener(ui).onSuccess(reply);
    }

    @Override
    public void onFailure(String message) {
        // The failure message is ignored, and the default initialisation request is made instead.
        ui.requestServicesWithDefault();
    }
}
