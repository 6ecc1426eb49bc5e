/*
 * Handles one page of QOfficeResultUI's office search.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.service.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** A page of the office search: the first one fills the list, later ones are appended. */
class ResultCallback implements ResponseCallback {
    private final QOfficeResultUI ui;

    ResultCallback(QOfficeResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        // The total is kept on every page. optInt yields 0 when "total" is missing.
        ui.totalCount = reply.optInt("total");
        // A null officeItems marks the first page. Example: the first reply fills the list, and
        // the second reply's offices are appended after it.
        if (ui.officeItems == null) {
            ui.showOffices(DetailsResponseListener.parseOffices(reply));
        } else {
            ui.appendOffices(DetailsResponseListener.parseOffices(reply));
        }
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // Failure shows the server's message, or the network-not-found text, through the screen's
        // own no-result view.
        ui.showNoResult(message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
