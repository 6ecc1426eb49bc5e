/*
 * Finishes a profile field upload for UserInfoUI. On success, the type and value stashed on the ui
 * before the request are applied. On failure, the user sees a toast and the old value stays.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.net.service.ServiceListener;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The edited profile field was saved by the server: it is kept and shown. */
class UploadListener implements ServiceListener {
    private final UserInfoUI ui;

    UploadListener(UserInfoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        // uploadType and uploadValue must be set on the ui before the request is sent, because the
        // reply itself is not read.
        ui.applyEditedValue(ui.uploadType, ui.uploadValue);
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
