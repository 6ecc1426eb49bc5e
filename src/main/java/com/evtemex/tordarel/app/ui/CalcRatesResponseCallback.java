/*
 * Callback of the rates query. It sets CalcRatesUI.maxWeight and applies it to the form again,
 * hiding the loading indicator in both outcomes.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.webservice.client.ResponseCallback;

import org.json.JSONObject;

/** The heaviest item the country takes for the package type ("maxWeight", kg), applied to the form. */
class CalcRatesResponseCallback implements ResponseCallback {
    private final CalcRatesUI ui;

    CalcRatesResponseCallback(CalcRatesUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.hideLoading();
        // has() guards the key because optDouble returns NaN for a missing one, so a missing limit
        // becomes null instead.
        ui.maxWeight = reply.has("maxWeight") ? reply.optDouble("maxWeight") : null;
        ui.applyMaxWeight();
    }

    @Override
    public void onFailure(String message) {
        ui.hideLoading();
        // A failed query leaves no limit either, so the form is applied without one.
        ui.maxWeight = null;
        ui.applyMaxWeight();
    }
}
