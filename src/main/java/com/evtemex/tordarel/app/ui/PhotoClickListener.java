/*
 * Click handler in the avatar dialog that dismisses dialog 103 and starts the camera with request
 * code 9023, which the result handler must match to take the picture.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** Takes the avatar with the camera (answer 9023). */
class PhotoClickListener implements View.OnClickListener {
    private final UserInfoUI ui;

    PhotoClickListener(UserInfoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.dismissDialog(103);
        ui.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 9023);
    }
}
