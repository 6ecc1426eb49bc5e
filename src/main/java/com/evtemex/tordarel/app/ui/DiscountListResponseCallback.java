/*
 * Handles the discount list service's reply for DiscountListUI. On success, the loading dialog and
 * any no-result message go away and the parsed page goes on with its total. On failure, the dialog
 * closes and a message takes the list's place.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** A page of the discount list ("total", "discounts"), appended to the list. */
class DiscountListResponseCallback implements ResponseCallback {
    private final DiscountListUI ui;

    DiscountListResponseCallback(DiscountListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ui.hideNoResult();
        // optInt gives 0 when "total" is missing. DiscountReplies.discounts gives an empty list
        // when "discounts" is missing.
        ui.bindDiscounts(reply.optInt("total"), DiscountReplies.discounts(reply));
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // A null message falls back to the generic network-not-found text.
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
