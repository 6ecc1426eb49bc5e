/*
 * Handles the answer to the province request of QPccSingleUI. The loading dialog closes first on
 * both paths. A reply goes through AreaReplies.saveAreas and the result is listed. A failure shows
 * the server's message, or the network-not-found text.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The provinces of the area service: stored for the next time, then listed. */
class QPccSingleProvinceCallback implements ResponseCallback {
    private final QPccSingleUI ui;

    QPccSingleProvinceCallback(QPccSingleUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ui.showList(AreaReplies.saveAreas(reply, ui));
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // A null message means no text came with the failure, so the generic network text is shown
        // instead.
        if (message != null) {
            QPccSingleUI.showNoResult(ui, message);
        } else {
            QPccSingleUI.showNoResultById(ui, R.string.network_state_network_notfound);
        }
    }
}
