/*
 * Runs once at launch. The two managers are set up in a fixed order, ConfigManager.init then
 * GlobalManager.init, before the client configuration is read. The entry app is then made current
 * and adapted, and the application is marked initialised before any page opens. Every path ends in
 * openEntryPage: either at once, or from one of the privacy dialog's buttons. openEntryPage starts
 * the page slot that the application hands out and then closes this launcher, so the launcher
 * never stays on the back stack.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

/**
 * The EMP client's launcher: reads the configuration, opens the entry app's entry page in the first
 * free page slot (Activity1 on a fresh start) and closes. Page parameters given to it (jsonData,
 * paramIsObject) are handed on to the entry page. On a start whose privacy agreement is not yet
 * recorded it first asks once: agreeing records {"value":"true"} where App.initOtherSDK reads it and
 * starts those SDKs; declining records nothing, so they stay off (and the next start asks again).
 */
public class StartUpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        ConfigManager.init();
        GlobalManager.init();
        ClientConfig config = ConfigManager.getClientConfig();
        // The entry page's address is the installed-apps folder, then the entry app id, then
        // "/src", then the entry page's file name as convertHtmlFileName returns it. The same
        // value is passed to the page as its "jsUrl".
        String url = ResourceManager.getInstAppDir() + config.getEntryAppId() + "/src"
                + ResourceManager.convertHtmlFileName(config.getEntryPage());
        AppManager.setCurrentAppId(config.getEntryAppId());
        AppManager.adapte(config.getEntryAppId());
        app.setInit(true);

        SharedPreferences agreement = getSharedPreferences("appPrivacyAgreement", Context.MODE_PRIVATE);
        // Any non-empty stored value counts as agreed. The key is written only by the agree
        // button, so a declined start shows the dialog again next time.
        if (!TextUtils.isEmpty(agreement.getString("isFirstOpenApp", ""))) {
            openEntryPage(app, url);
            return;
        }
        // The dialog cannot be dismissed with back, so the entry page opens only after one of the
        // two buttons is pressed.
        new AlertDialog.Builder(this).setTitle(R.string.privacy_title).setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, (d, w) -> {
                    // commit() writes synchronously, so the value is already stored when
                    // initOtherSDK reads it on the next line.
                    agreement.edit().putString("isFirstOpenApp", "{\"value\":\"true\"}").commit();
                    app.initOtherSDK();
                    openEntryPage(app, url);
                })
                .setNegativeButton(R.string.privacy_decline, (d, w) -> openEntryPage(app, url))
                .show();
    }

    private void openEntryPage(App app, String url) {
        String jsonData = getIntent().getStringExtra("jsonData");
        // The application hands out the slot. Its class name is used both as the activity to start
        // and as the "model" extra.
        ActivityModel model = app.getInstance();
        // the slot is marked used, and pushed on the stack, by the page's first goTo (BaseActivity)
        model.setPageUrl(url);
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), model.getClassName());
        intent.putExtra("jsUrl", url);
        // A missing jsonData becomes an empty JSON object, so the page always receives parseable
        // data.
        intent.putExtra("jsonData", jsonData == null ? "{}" : jsonData);
        intent.putExtra("paramIsObject", getIntent().getBooleanExtra("paramIsObject", false));
        intent.putExtra("model", model.getClassName());
        startActivity(intent);
        finish();
    }
}
