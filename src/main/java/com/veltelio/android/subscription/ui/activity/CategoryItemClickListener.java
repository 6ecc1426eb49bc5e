/*
 * Closes the popup first, then filters the screen's presses by the tapped position and refreshes
 * the catalogue, so positions must follow the category order shown in the popup.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/** A category of the popup: shows only its presses (the first, "全部", shows all). */
public class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	private final FirstActivity screen;

	public CategoryItemClickListener(FirstActivity screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		screen.categoryPopup.dismiss();
		screen.loadPressesByClass(position);
		screen.refreshGoodsList();
	}
}
