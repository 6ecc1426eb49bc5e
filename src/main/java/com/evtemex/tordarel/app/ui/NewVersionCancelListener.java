/*
 * Button handler for the new version dialog's decline choice; it only dismisses the dialog and
 * starts no download.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Declines the update: the dialog just closes. */
class NewVersionCancelListener implements DialogInterface.OnClickListener {
    NewVersionCancelListener(MoreUI ui) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
