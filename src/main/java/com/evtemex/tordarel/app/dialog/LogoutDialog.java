/*
 * Reuses ConfirmDialog with a fixed tip title and logout question, so callers supply only the
 * listeners.
 */
package com.evtemex.tordarel.app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.talvilix.tordarel.android.R;

/** Asks whether to log out: OK runs the positive listener, Cancel the negative one. */
public class LogoutDialog extends ConfirmDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.modules_commons_tip));
        args.putString("message", getString(R.string.usercenter_logout_confirm));
        // Replaces any arguments the caller set, every time the dialog is built.
        setArguments(args);
        return super.onCreateDialog(savedInstanceState);
    }
}
