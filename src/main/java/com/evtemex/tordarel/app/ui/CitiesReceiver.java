/*
 * Reacts to the location broadcast by calling CitiesUI.onLocationResult; nothing in the intent is
 * read here.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The location fix came: the city list shows the located city. */
class CitiesReceiver extends BroadcastReceiver {
    private final CitiesUI ui;

    CitiesReceiver(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ui.onLocationResult();
    }
}
