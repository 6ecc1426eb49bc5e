/*
 * Keeps the clear button of DiscountSearchUI's search bar in step with the text, after every
 * change.
 */
package com.evtemex.tordarel.app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.evtemex.android.common.view.ViewHelper;
import com.talvilix.tordarel.android.R;

/** The clear button shows while there is search text. */
class SearchTextWatcher implements TextWatcher {
    private final DiscountSearchUI ui;

    SearchTextWatcher(DiscountSearchUI ui) {
        this.ui = ui;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true for null or zero length. Text made only of spaces still shows
        // the button.
        if (TextUtils.isEmpty(s)) {
            ViewHelper.hide(ui, R.id.discount_search_bar_search_clear_button);
        } else {
            ViewHelper.show(ui, R.id.discount_search_bar_search_clear_button);
        }
    }

    /**
     * Only the text after a change matters here, so the other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
