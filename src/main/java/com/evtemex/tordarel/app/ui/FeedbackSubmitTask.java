/*
 * Cancel hook for FeedbackUI's loading dialog. It only calls cancel on the ServiceClient that sent
 * the feedback and leaves the screen open.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

import com.evtemex.tordarel.app.net.client.ServiceClient;

/** Cancelling the loading dialog of FeedbackUI drops the answer of its pending request. */
class FeedbackSubmitTask implements DialogInterface.OnCancelListener {
    private final ServiceClient client;

    FeedbackSubmitTask(FeedbackUI ui, ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        client.cancel();
    }
}
