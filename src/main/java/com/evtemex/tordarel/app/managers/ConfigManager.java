/*
 * When told the configuration changed, sends an Init request with the rid from AppConfig and, on
 * success, stores the reply's config object through AppConfig.saveAll. The newest client is kept
 * in pending so release can cancel it. Each call replaces pending, so release reaches only the
 * latest fetch.
 */
package com.evtemex.tordarel.app.managers;

import android.content.Context;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;

import org.json.JSONObject;

/** Fetches the configuration again when the server says it changed, and stores it. */
public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;
    private ServiceClient pending;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void handleConfigUpdated() {
        // A fresh client is made per call; an earlier one still running is not cancelled here.
        pending = new ServiceClient(context, "https://service.example/ms/services");
        pending.send(ServiceRequest.of(new ServiceRequest("Init"), "rid", AppConfig.getRid(context)),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject reply) {
                        JSONObject config = reply.optJSONObject("config");
                        // A reply without a config object leaves the stored configuration
                        // unchanged.
                        if (config != null) {
                            AppConfig.saveAll(config, context);
                        }
                    }

                    // Failures are dropped, and the stored configuration stays as it was.
                    @Override
                    public void onFailure(String message) {
                    }
                });
    }

    /** Drops the answer of a fetch still on its way. */
    public void release() {
        // Null until handleConfigUpdated first runs.
        if (pending != null) {
            pending.cancel();
        }
    }
}
