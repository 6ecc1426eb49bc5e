/*
 * Only closes the question dialog; the screen passed in is ignored, so any object may be given.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.DialogInterface;

/** "否" of the open-scanned-address question: does not open it. */
public class ScanResultNoListener implements DialogInterface.OnClickListener {
	public ScanResultNoListener(Object screen) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
