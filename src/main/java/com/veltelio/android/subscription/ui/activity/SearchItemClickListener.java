/*
 * Opens MagazineDetailActivity with the clicked result's map as the para extra. The position
 * indexes screen.results directly, so list rows and results must stay in the same order.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A search result: opens the press's detail. */
public class SearchItemClickListener implements AdapterView.OnItemClickListener {
	private final SearchActivity screen;

	public SearchItemClickListener(SearchActivity screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		screen.startActivity(new Intent(screen, MagazineDetailActivity.class)
				.putExtra("para", (java.util.HashMap) screen.results.get(position)));
	}
}
