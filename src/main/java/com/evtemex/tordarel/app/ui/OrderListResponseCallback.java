/*
 * Callback for the user's order list; both paths close the loading dialog first, then bind the
 * orders parsed by DiscountReplies.orders or toast an error.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The user's discount orders ("orders"), listed. */
class OrderListResponseCallback implements ResponseCallback {
    private final DiscountOrderListUI ui;

    OrderListResponseCallback(DiscountOrderListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ui.bindOrders(DiscountReplies.orders(reply));
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // On failure the screen stays open and its list is left as it was.
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
