/*
 * Receives the first discounts of the city for DiscountUI. The progress bar hides on both paths; a
 * reply fills the home list.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The first discounts of the city, shown on the discount home. */
class DiscountResponseHandler implements ResponseCallback {
    private final DiscountUI ui;

    DiscountResponseHandler(DiscountUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ViewHelper.hide(ui, R.id.progressbar);
        ui.hideNoResult();
        ui.showDiscounts(DiscountReplies.discounts(reply));
    }

    @Override
    public void onFailure(String message) {
        ViewHelper.hide(ui, R.id.progressbar);
        // The service's failure message is not shown; the screen always uses the same no-data
        // string.
        ui.showNoResultById(R.string.discount_list_title_query_nodata);
    }
}
