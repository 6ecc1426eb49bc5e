/*
 * Handles the reply of a version check on MoreUI. It closes the loading dialog and reads the "app"
 * object into an AppInfo2 kept on the ui. It then stores that object's version number in AppConfig
 * and reads it back as an integer to compare with this build's version code. A missing "app"
 * object shows the up-to-date dialog without any comparison, and a failed request only shows a
 * toast.
 */
package com.evtemex.tordarel.app.ui;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.net.http.ResponseCallback;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/** The newest version of the host ("app"): offered when newer than this one, else "up to date". */
class UpdateCallback implements ResponseCallback {
    private final MoreUI ui;

    UpdateCallback(MoreUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        JSONObject app = reply.optJSONObject("app");
        if (app == null) {
            ui.showLastVersionDialog();
            return;
        }
        AppInfo2 info = new AppInfo2();
        info.id = app.optString("id");
        info.name = app.optString("name");
        info.versionNo = app.optString("versionNo");
        // Unlike id and name, description and url default to null rather than an empty string when
        // they are absent.
        info.description = app.optString("description", null);
        info.url = app.optString("url", null);
        ui.versionInfo = info;
        // The stored text is read back as an Integer. For example, versionNo "12" against version
        // code 10 offers the update, while a null read shows the up-to-date dialog.
        AppConfig.setValue("CONF_APP_LASTVERSION_NO", info.versionNo, ui);
        Integer newest = AppConfig.getInteger("CONF_APP_LASTVERSION_NO", ui);
        if (newest != null && newest > AppUtil.getVersionCode(ui)) {
            ui.showNewVersionDialog();
        } else {
            ui.showLastVersionDialog();
        }
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        // Falls back to the no-network text when the failure carries no message.
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
