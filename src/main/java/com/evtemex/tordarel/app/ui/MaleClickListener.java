/*
 * Click handler for the male choice in the user info sex dialog; it swaps the two tick images,
 * dismisses dialog 100 and sends "0" through updateSex.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.talvilix.tordarel.android.R;

/** Picks "male" as the user's sex: the ticks move, the dialog closes and the change is sent. */
class MaleClickListener implements View.OnClickListener {
    private final UserInfoUI ui;
    private final ImageView femaleTick;
    private final ImageView maleTick;

    MaleClickListener(UserInfoUI ui, ImageView femaleTick, ImageView maleTick) {
        this.ui = ui;
        this.femaleTick = femaleTick;
        this.maleTick = maleTick;
    }

    @Override
    public void onClick(View v) {
        femaleTick.setImageResource(R.drawable.select_normal);
        maleTick.setImageResource(R.drawable.select_checked);
        // 100 must be the id under which the sex dialog was shown, or dismissDialog throws.
        ui.dismissDialog(100);
        ui.updateSex("0");
    }
}
