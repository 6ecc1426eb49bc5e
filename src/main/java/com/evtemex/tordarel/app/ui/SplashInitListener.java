/*
 * Handles the answer to the default initialisation. Both paths hide the splash progress view.
 * saveInit is static, so ServiceRequestListener can share the same storing steps through
 * onSuccess.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.http.service.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to the default initialisation: its apps and configuration are stored and the start
 * goes on to the splash; a failure is shown as the init error.
 */
class SplashInitListener implements ResponseCallback {
    final SplashUI ui;

    SplashInitListener(SplashUI ui) {
        this.ui = ui;
    }

    /** Stores what a service list or init reply hands out: apps, configuration, rid. */
    static void saveInit(SplashUI ui, JSONObject reply) {
        // apps and config are optional in a reply; either one is stored only when present.
        JSONArray apps = reply.optJSONArray("apps");
        if (apps != null) {
            AppRepository.saveApps(apps, ui);
        }
        JSONObject config = reply.optJSONObject("config");
        if (config != null) {
            AppConfig.saveAll(config, ui);
        }
        // This runs for every reply. optString yields an empty rid when the key is missing, and
        // the app's version code is saved with it.
        AppConfig.saveInitState(reply.optString("rid"), AppUtil.getVersionCode(ui), ui);
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ViewHelper.hide(ui, R.id.splash_progress);
        // Data is stored before the splash is scheduled, so later steps see the new configuration.
        saveInit(ui, reply);
        ui.showSplashDelayed();
    }

    @Override
    public void onFailure(String message) {
        ViewHelper.hide(ui, R.id.splash_progress);
        // The message may be null. It is passed to showInitError unchanged.
        SplashUI.showInitError(ui, message);
    }
}
