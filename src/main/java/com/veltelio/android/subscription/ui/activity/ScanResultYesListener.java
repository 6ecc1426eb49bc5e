/*
 * Holds the activity and the scanned Uri given at construction. On the positive button it hands
 * the Uri to ACTION_VIEW, and the system picks the app that views it.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "是" of the open-scanned-address question: opens it in the browser. */
public class ScanResultYesListener implements DialogInterface.OnClickListener {
	private final Activity screen;
	private final Uri uri;

	public ScanResultYesListener(Activity screen, Uri uri) {
		this.screen = screen;
		this.uri = uri;
	}

	public void onClick(DialogInterface dialog, int which) {
		screen.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
