/*
 * Watches the search box and also serves as the clear button's click listener. After each edit the
 * button shows for non-empty text and hides for empty text. A click empties the box, which in turn
 * hides the button.
 */
package com.veltelio.android.subscription.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** The search box: the clear button shows while there is text, and empties the box. */
public class SearchTextWatcher implements TextWatcher, View.OnClickListener {
	private final SearchActivity screen;

	public SearchTextWatcher(SearchActivity screen) {
		this.screen = screen;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		screen.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		screen.clearButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		screen.searchInput.setText("");
	}
}
