/*
 * Callback of the password change request. The loading dialog is dismissed first in both outcomes,
 * and on success control passes to onChangePasswordSuccess.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.util.ToastUtil;
import com.evtemex.tordarel.app.webservice.client.ResponseCallback;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The password was changed (the user logs in again); a refused change says why. */
class ChangePasswdResponseCallback implements ResponseCallback {
    private final ChangePasswdUI ui;

    ChangePasswdResponseCallback(ChangePasswdUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        ui.onChangePasswordSuccess();
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // A failure without a server message shows the no-network string instead, so a null
        // message still gives the toast a text.
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
