/*
 * Handles the answer to PasswdSetUI's registration request. The loading dialog closes on both
 * paths. Success switches both the tab content and the navigation bar to their complete entries.
 * Failure toasts the server's message, or the network-not-found text when none came.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.http.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The account was registered: the complete page shows; a refused registration says why. */
class RegisterCallback implements ResponseCallback {
    private final PasswdSetUI ui;

    RegisterCallback(PasswdSetUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        // Content and navigation bar ids are passed together so the two stay on the same step.
        ui.switchPage(R.id.modules_login_register_tabcontent_complete, R.id.modules_login_register_navigationbar_complete);
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
