/*
 * Holds only the ServiceClient that sent DiscountListUI's request. onCancel fires when the user
 * cancels the dialog, with back or an outside touch, not on a plain dismiss.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of DiscountListUI drops the answer of its pending request. */
class DiscountListLoadingListener implements DialogInterface.OnCancelListener {
    private final ServiceClient client;

    DiscountListLoadingListener(DiscountListUI ui, ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
    }
}
