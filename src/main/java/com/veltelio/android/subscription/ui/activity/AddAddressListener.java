/*
 * Starts the form for a result, so the book learns when the form closes; action_type 0 marks a new
 * address, unlike the 1 used for editing.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;

/** "新增" of the address book: opens an empty address form (request 1). */
public class AddAddressListener implements View.OnClickListener {
	private final Addr_manage_activity screen;

	public AddAddressListener(Addr_manage_activity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		screen.startActivityForResult(new Intent(screen, Addr_add_activity.class).putExtra("action_type", 0), 1);
	}
}
