/*
 * Bound to the loading dialog of PasswdSetUI's verify-code request. Cancelling only cancels the
 * client, so the page stays as it is.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of PasswdSetUI drops the answer of its pending request. */
class SendCodeListener implements DialogInterface.OnCancelListener {
    private final ServiceClient client;

    SendCodeListener(PasswdSetUI ui, ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
    }
}
