/*
 * Cancel listener for ChangePasswdUI's loading dialog. Only the client is cancelled, the screen
 * argument is not kept, and the screen stays open.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of ChangePasswdUI drops the answer of its pending request. */
class ChangePasswdCancelListener implements DialogInterface.OnCancelListener {
    private final ServiceClient client;

    ChangePasswdCancelListener(ChangePasswdUI ui, ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
    }
}
