/*
 * Callback of the category request on DiscountUI. It dismisses the dialog, saves the categories
 * from "industries", then runs loadDiscounts.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The categories (industries) of the discount service: stored, then the discounts load. */
class CityLoadCallback implements ResponseCallback {
    private final DiscountUI ui;

    CityLoadCallback(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        JSONArray categories = reply.optJSONArray("industries");
        // A reply without "industries" saves nothing but still loads the discounts.
        if (categories != null) {
            AppRepository.saveCategories(categories, ui);
        }
        ui.loadDiscounts();
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // A failure shows the no-network message by resource id, and the discounts are not loaded.
        ui.showNoResultById(R.string.network_state_network_notfound);
    }
}
