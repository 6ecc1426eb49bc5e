/*
 * Reuses the confirm call's parameters and overwrites only the method entry at [0][1], so those
 * parameters must still hold the confirmed ticket, password and address. The task is kept in the
 * screen's static submitTask.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.DialogInterface;

import com.veltelio.android.subscription.common.ApiConstants;

/** "是" of the submit question: submits the confirmed ticket order. */
public class DialogRunPositive implements DialogInterface.OnClickListener {
	private final SpecialDetailActivity screen;

	public DialogRunPositive(SpecialDetailActivity screen) {
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		screen.requestParams[0][1] = ApiConstants.TICKET_SUBMIT_METHOD;
		SpecialDetailActivity.submitTask = new SubmitOrderTask(screen, ApiConstants.URL);
		SpecialDetailActivity.submitTask.execute();
	}
}
