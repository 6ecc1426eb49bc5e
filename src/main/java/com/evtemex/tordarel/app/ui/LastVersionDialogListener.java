/*
 * Button handler for the up-to-date dialog; any button only dismisses the dialog and changes
 * nothing else.
 */
package com.evtemex.tordarel.app.ui;

import android.content.DialogInterface;

/** Closes the "newest version" dialog. */
class LastVersionDialogListener implements DialogInterface.OnClickListener {
    LastVersionDialogListener(MoreUI ui) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
