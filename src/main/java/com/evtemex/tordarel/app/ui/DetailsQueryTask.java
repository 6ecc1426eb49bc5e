/*
 * Cancel listener for the office details' loading dialog. It cancels the client first and then
 * finishes the screen, so a late answer is dropped before the screen goes.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of PostOfficeDetailsUI drops the answer of its pending request, and closes the screen, which has nothing else to show. */
class DetailsQueryTask implements DialogInterface.OnCancelListener {
    private final PostOfficeDetailsUI ui;
    private final ServiceClient client;

    DetailsQueryTask(PostOfficeDetailsUI ui, ServiceClient client) {
        this.ui = ui;
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
        ui.finish();
    }
}
