/*
 * Handles the female row of UserInfoUI's sex dialog. The ticks are switched before the dialog
 * closes and updateSex is called.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.talvilix.tordarel.android.R;

/** Picks "female" as the user's sex: the ticks move, the dialog closes and the change is sent. */
class FemaleClickListener implements View.OnClickListener {
    private final UserInfoUI ui;
    private final ImageView femaleTick;
    private final ImageView maleTick;

    FemaleClickListener(UserInfoUI ui, ImageView femaleTick, ImageView maleTick) {
        this.ui = ui;
        this.femaleTick = femaleTick;
        this.maleTick = maleTick;
    }

    @Override
    public void onClick(View v) {
        femaleTick.setImageResource(R.drawable.select_checked);
        maleTick.setImageResource(R.drawable.select_normal);
        ui.dismissDialog(100);
        // The female choice is sent as the code "1". The ticks already show it before any reply
        // comes back.
        ui.updateSex("1");
    }
}
