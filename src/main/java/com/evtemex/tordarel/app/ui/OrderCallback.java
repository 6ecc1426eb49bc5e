/*
 * Callback for placing a discount order; both paths close the loading dialog first, then either
 * confirm and open the order list or show the error.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The discount was ordered: a toast, then the user's orders; a refused order says why. */
class OrderCallback implements ResponseCallback {
    private final DiscountDetailUI ui;

    OrderCallback(DiscountDetailUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, R.string.discount_order_success);
        // A reply without "orderNo" passes "" to openOrderList.
        ui.openOrderList(reply.optString("orderNo"));
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
