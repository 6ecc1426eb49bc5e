/*
 * Button handler for the logout dialog that leaves the whole logout, and the switch of tab, to the
 * user centre's logoutAndSwitchTab.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Logs out and shows the user centre again. */
class LogoutSuccessListener implements DialogInterface.OnClickListener {
    private final UserCenterUI ui;

    LogoutSuccessListener(UserCenterUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.logoutAndSwitchTab();
    }
}
