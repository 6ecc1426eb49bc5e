/*
 * Button handler for the new version dialog that copies the checked version's id, name, version
 * number and url into an AppInfo2 and asks CoreService to download it.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.evtemex.tordarel.app.models.AppInfo2;
import com.evtemex.tordarel.app.services.CoreService;

/** Takes the update: the core service downloads and installs the new version. */
class NewVersionDialogListener implements DialogInterface.OnClickListener {
    private final MoreUI ui;

    NewVersionDialogListener(MoreUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppInfo2 app = new AppInfo2();
        app.appId = ui.versionInfo.id;
        app.appName = ui.versionInfo.name;
        app.versionName = ui.versionInfo.versionNo;
        app.appUrl = ui.versionInfo.url;
        Intent intent = new Intent(ui, CoreService.class);
        // The action string and the "TASK_PARAMS_APPINFO" extra key must match what CoreService
        // reads.
        intent.setAction("ACTION_SERVICE_APP_DOWNLOAD");
        intent.putExtra("TASK_PARAMS_APPINFO", app);
        ui.startService(intent);
    }
}
