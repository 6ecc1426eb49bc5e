/*
 * Click handler that finishes the activity it was built with, which returns to whatever screen
 * started it.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.view.View;

/** Return button of the about screen: closes it. */
public class AboutReturnListener implements View.OnClickListener {
	private final Activity activity;

	public AboutReturnListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
