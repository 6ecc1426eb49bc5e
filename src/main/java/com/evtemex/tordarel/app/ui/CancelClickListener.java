/*
 * Dismisses dialog 103, the same dialog id that AlbumClickListener closes before opening the
 * picker.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;

/** Closes the avatar dialog. */
class CancelClickListener implements View.OnClickListener {
    private final UserInfoUI ui;

    CancelClickListener(UserInfoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.dismissDialog(103);
    }
}
