/*
 * Bound to the loading dialog of QPccMultiUI's county request. Cancelling only cancels the client,
 * so the city list already shown stays on screen.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of QPccMultiUI drops the answer of its pending request. */
class QPccMultiCountyCancelListener implements DialogInterface.OnCancelListener {
    private final ServiceClient client;

    QPccMultiCountyCancelListener(QPccMultiUI ui, ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
    }
}
