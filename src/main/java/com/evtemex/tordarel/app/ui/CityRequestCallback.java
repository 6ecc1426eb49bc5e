/*
 * Callback of the city request on CitiesUI; the loading indicator is hidden first, whatever the
 * outcome.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The cities of the discount service ("cities"): stored, then listed. */
class CityRequestCallback implements ResponseCallback {
    private final CitiesUI ui;

    CityRequestCallback(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.hideLoading();
        JSONArray cities = reply.optJSONArray("cities");
        // Missing or empty "cities" shows the no-result text and returns before saving, so stored
        // cities are left untouched.
        if (cities == null || cities.length() == 0) {
            ui.showNoResult(ui.getString(R.string.modules_commons_result_no_queryResult));
            return;
        }
        // Saving comes before loadCities, so the list is built only after the new cities are in
        // the repository.
        AppRepository.saveCities(cities, ui);
        ui.loadCities();
    }

    @Override
    public void onFailure(String message) {
        ui.hideLoading();
        // Without a server message, the no-network string is shown.
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
