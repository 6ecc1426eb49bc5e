/*
 * Forwards the click to SpecialDetailActivity.showConfirmDialog and sends nothing itself, so the
 * order goes out only through what that dialog does.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;

/** "提交订单" of the special-ticket order: asks for confirmation. */
public class SubmitClickListener implements View.OnClickListener {
	private final SpecialDetailActivity screen;

	public SubmitClickListener(SpecialDetailActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.showConfirmDialog();
	}
}
