/*
 * Only dismisses the dialog; the screen argument is unused and nothing is sent.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.DialogInterface;

/** "否" of the submit-ticket-order question: does not submit. */
public class DialogRunNegative implements DialogInterface.OnClickListener {
	public DialogRunNegative(Object screen) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
