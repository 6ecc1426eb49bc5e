/*
 * Click handler on the avatar dialog. It closes dialog 103 and starts the system image picker, and
 * the chosen picture comes back to UserInfoUI's activity result under request code 10005.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** Picks the avatar from the pictures (answer 10005). */
class AlbumClickListener implements View.OnClickListener {
    private final UserInfoUI ui;

    AlbumClickListener(UserInfoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the picker starts, so it is not left open behind the
        // picker.
        ui.dismissDialog(103);
        ui.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10005);
    }
}
