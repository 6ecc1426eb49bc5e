/*
 * Only dismisses the dialog; the screen argument is unused.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.DialogInterface;

/** "否" of the no-network question: leaves the settings alone. */
public class NetworkSettingsNoListener implements DialogInterface.OnClickListener {
	public NetworkSettingsNoListener(Object screen) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
