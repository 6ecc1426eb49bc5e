/*
 * Callback for the nearby office query on the map screen; both paths first close progress dialog
 * 102, then show the parsed offices or a toast.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.widget.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The offices near the user: on the map, or a toast when the query failed. */
class MapResponseListener implements ResponseCallback {
    private final QOfficeMapResultUI ui;

    MapResponseListener(QOfficeMapResultUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        dismissProgress();
        ui.showOffices(DetailsResponseListener.parseOffices(reply));
    }

    @Override
    public void onFailure(String message) {
        dismissProgress();
        // The failure message is not used; every failure shows the same no-result toast.
        ToastUtil.show(ui, R.string.modules_commons_result_no_queryResult);
    }

    private void dismissProgress() {
        try {
            // dismissDialog throws IllegalArgumentException when no dialog with this id has been
            // shown, which the catch absorbs.
            ui.dismissDialog(102);
        } catch (IllegalArgumentException notShown) {
            // the progress dialog was cancelled before the answer came
        }
    }
}
