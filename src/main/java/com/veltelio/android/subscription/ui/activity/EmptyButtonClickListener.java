/*
 * Each click starts a fresh fetch through the screen's fetchPressList.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;

/** Button of the empty catalogue: fetches the press list. */
public class EmptyButtonClickListener implements View.OnClickListener {
	private final FirstActivity screen;

	public EmptyButtonClickListener(FirstActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.fetchPressList();
	}
}
