/*
 * Does the same as AddresseeClickListener, but is wired to the filled-in addressee row, so an
 * address already confirmed can be replaced by picking again.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;

/** The addressee row of the special-ticket order: picks an address from the book (request 2). */
public class AddresseeDetailClickListener implements View.OnClickListener {
	private final SpecialDetailActivity screen;

	public AddresseeDetailClickListener(SpecialDetailActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.startActivityForResult(new Intent(screen, Addr_manage_activity.class), 2);
	}
}
