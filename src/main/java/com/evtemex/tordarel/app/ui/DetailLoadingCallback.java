/*
 * Cancel listener for the discount detail's loading dialog. It cancels the client before
 * finishing, so an answer arriving during the close is already dropped.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of DiscountDetailUI drops the answer of its pending request, and closes the screen, which has nothing else to show. */
class DetailLoadingCallback implements DialogInterface.OnCancelListener {
    private final DiscountDetailUI ui;
    private final ServiceClient client;

    DetailLoadingCallback(DiscountDetailUI ui, ServiceClient client) {
        this.ui = ui;
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
        ui.finish();
    }
}
