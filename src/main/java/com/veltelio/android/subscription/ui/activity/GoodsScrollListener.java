/*
 * Reads the back-to-top button once, at construction, so the screen must create the button first.
 * Each scroll sets its visibility by whether the first visible row is past 0, and rebinds its
 * click to send this list back to row 0.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

/** Catalogue list: the back-to-top button shows once the list has scrolled, and scrolls it back. */
public class GoodsScrollListener implements AbsListView.OnScrollListener {
	private final Button backTop;

	public GoodsScrollListener(FirstActivity screen) {
		backTop = screen.backTopButton;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		backTop.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
		backTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view.setSelection(0);
			}
		});
	}
}
