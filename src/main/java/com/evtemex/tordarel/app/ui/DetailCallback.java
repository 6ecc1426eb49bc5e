/*
 * Callback of the discount detail request. The dialog is dismissed in both outcomes, and a reply
 * goes through DiscountReplies.discount to DiscountDetailUI.showDiscount.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The details of a discount ("discount"), shown on the detail screen. */
class DetailCallback implements ResponseCallback {
    private final DiscountDetailUI ui;

    DetailCallback(DiscountDetailUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        JSONObject discount = reply.optJSONObject("discount");
        // A reply without "discount" passes null to showDiscount, which then handles the empty
        // case.
        ui.showDiscount(discount == null ? null : DiscountReplies.discount(discount));
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // A failure only shows a toast; the screen stays open and showDiscount is not called.
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
