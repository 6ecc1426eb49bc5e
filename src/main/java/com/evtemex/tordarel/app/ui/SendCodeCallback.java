/*
 * Handles the answer to PasswdSetUI's verify-code request. Success switches the tab content and
 * navigation bar to the password step and starts the resend countdown. Failure toasts the server's
 * message, or the network-not-found text.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.http.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The verify code was sent by SMS: the resend countdown starts and the password page shows. */
class SendCodeCallback implements ResponseCallback {
    private final PasswdSetUI ui;

    SendCodeCallback(PasswdSetUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ui.switchPage(R.id.modules_login_register_tabcontent_passwdsetting, R.id.modules_login_register_navigationbar_passwdsetting);
        // The countdown starts only after a successful send, so a failed send leaves resending
        // open at once.
        ui.startCountdown();
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
