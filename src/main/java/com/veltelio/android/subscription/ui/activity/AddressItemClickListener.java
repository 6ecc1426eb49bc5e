/*
 * getCallingActivity is non-null only when the book was started for a result, which tells picking
 * an address for an order apart from managing the book.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * An address of the book: a screen that asked for an address (an order) gets it back as
 * addr_map; otherwise the address opens for editing (request 1).
 */
public class AddressItemClickListener implements AdapterView.OnItemClickListener {
	private final Addr_manage_activity screen;

	public AddressItemClickListener(Addr_manage_activity screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes screen.addresses directly.
		HashMap address = (HashMap) screen.addresses.get(position);
		if (screen.getCallingActivity() != null) {
			// The caller receives this same map under addr_map, and the book then closes.
			screen.setResult(Addr_manage_activity.RESULT_OK, new Intent().putExtra("addr_map", address));
			screen.finish();
		} else {
			// action_type 1 marks an edit, and the address travels to the form under addr_map.
			screen.startActivityForResult(new Intent(screen, Addr_add_activity.class)
					.putExtra("action_type", 1).putExtra("addr_map", address), 1);
		}
	}
}
