/*
 * Button handler for the logout dialog that only dismisses it, so the user remains logged in.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Stays logged in: the logout dialog just closes. */
class LogoutFailListener implements DialogInterface.OnClickListener {
    LogoutFailListener(UserCenterUI ui) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
