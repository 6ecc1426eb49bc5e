/*
 * Service callback for the login request; every path closes the loading dialog first. On success
 * it stores the reply, builds one intent of login extras, sends it both as a broadcast and as the
 * activity result, then finishes the screen.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.UserStore;
import com.evtemex.tordarel.app.broadcasts.LoginBroadcastReceiver;
import com.evtemex.tordarel.app.net.service.ServiceListener;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import org.json.JSONObject;

/**
 * A login: the user ("user") and profile ("profile") are kept, the account is remembered, the
 * login is announced, and the caller gets RESULT_OK with the login extras of the app that asked
 * (Uid, LoginToken, NickName, ExtUid, Mobile, Sign, LOGIN_SECKEY). A refused login says why.
 */
class LoginResponseHandler implements ServiceListener {
    private final LoginUI ui;

    LoginResponseHandler(LoginUI ui) {
        this.ui = ui;
    }

    @Override
    public void onSuccess(JSONObject reply) {
        ui.dismissLoadingDialog();
        JSONObject user = reply.optJSONObject("user");
        // optJSONObject yields null for a missing key; the user is passed on as it came, while the
        // profile is stored only when present.
        AppUtil.saveLoginUser(user, ui);
        JSONObject profile = reply.optJSONObject("profile");
        if (profile != null) {
            UserStore.saveUserInfo(profile, ui);
        }
        AppConfig.setValue("LOGIN_LASTLOGIN_ACCOUNT", ui.account, ui);

        // The same extras go into the broadcast and the result, so receivers and the calling
        // activity see identical login data; setResult precedes finish so the caller receives it.
        Intent data = new Intent();
        AppUtil.attachLoginInfo(ui.appInfo, data, ui);
        Intent announce = new Intent(ui, LoginBroadcastReceiver.class);
        announce.putExtras(data);
        ui.sendBroadcast(announce);

        ui.setResult(Activity.RESULT_OK, data);
        ui.finish();
    }

    @Override
    public void onFailure(String message) {
        ui.dismissLoadingDialog();
        ToastUtil.show(ui, message != null ? message : ui.getString(R.string.network_state_network_notfound));
    }
}
