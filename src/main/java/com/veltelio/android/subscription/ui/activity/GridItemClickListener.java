/*
 * Does what GoodsItemClickListener does, for the shelf: the position indexes screen.pressList and
 * that press's map is sent as para, so the shelf must keep pressList order.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A press of the catalogue shelf: opens its detail. */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
	private final FirstActivity screen;

	public GridItemClickListener(FirstActivity screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		screen.startActivity(new Intent(screen, MagazineDetailActivity.class)
				.putExtra("para", (java.util.HashMap) screen.pressList.get(position)));
	}
}
