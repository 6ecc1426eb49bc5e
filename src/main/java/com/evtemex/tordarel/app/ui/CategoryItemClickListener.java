/*
 * Response callback for the category request. A reply carrying "industries" is saved to the
 * repository, and nothing on screen changes.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.net.client.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** The categories fetched when none were stored: kept for the next time the filter opens. */
class CategoryItemClickListener implements ResponseCallback {
    private final DiscountListUI ui;

    CategoryItemClickListener(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        // A reply without "industries" stores nothing.
        JSONArray categories = reply.optJSONArray("industries");
        if (categories != null) {
            AppRepository.saveCategories(categories, ui);
        }
    }

    /**
     * Failures are ignored: no message is shown and nothing is saved.
     */
    @Override
    public void onFailure(String message) {
    }
}
