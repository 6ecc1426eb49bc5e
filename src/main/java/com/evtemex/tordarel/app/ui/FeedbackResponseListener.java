/*
 * Handles the reply to FeedbackUI's submission. The loading dialog is closed first on both paths,
 * so it never outlives the request.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The feedback was taken: a thank-you and the screen closes; a failure says why. */
class FeedbackResponseListener implements ResponseCallback {
    private final FeedbackUI ui;

    FeedbackResponseListener(FeedbackUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, R.string.feedback_tip_success);
        // A toast outlives its activity, so the thank-you stays visible after the screen finishes.
        ui.finish();
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // The screen stays open on failure. A null message becomes the generic network text.
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
