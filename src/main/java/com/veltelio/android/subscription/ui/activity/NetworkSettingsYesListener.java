/*
 * Starts the system's wireless settings from the given activity. No result is requested, so the
 * screen is not told whether anything changed.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** "是" of the no-network question: opens the network settings. */
public class NetworkSettingsYesListener implements DialogInterface.OnClickListener {
	private final Activity screen;

	public NetworkSettingsYesListener(Activity screen) {
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		screen.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
