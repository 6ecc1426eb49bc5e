package com.peldelia.emp.client.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

/**
 * The EMP client's launcher: reads the configuration, opens the entry app's entry page in the first
 * free page slot (Activity1 on a fresh start) and closes. Page parameters given to it (jsonData,
 * paramIsObject) are handed on to the entry page.
 */
public class StartUpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        ConfigManager.init();
        GlobalManager.init();
        ClientConfig config = ConfigManager.getClientConfig();
        String url = ResourceManager.getInstAppDir() + config.getEntryAppId() + "/src"
                + ResourceManager.convertHtmlFileName(config.getEntryPage());
        AppManager.setCurrentAppId(config.getEntryAppId());
        AppManager.adapte(config.getEntryAppId());
        app.setInit(true);

        String jsonData = getIntent().getStringExtra("jsonData");
        ActivityModel model = app.getInstance();
        // the slot is marked used, and pushed on the stack, by the page's first goTo (BaseActivity)
        model.setPageUrl(url);
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), model.getClassName());
        intent.putExtra("jsUrl", url);
        intent.putExtra("jsonData", jsonData == null ? "{}" : jsonData);
        intent.putExtra("paramIsObject", getIntent().getBooleanExtra("paramIsObject", false));
        intent.putExtra("model", model.getClassName());
        startActivity(intent);
        finish();
    }
}
