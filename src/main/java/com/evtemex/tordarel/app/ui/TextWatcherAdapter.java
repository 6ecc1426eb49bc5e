/*
 * Reruns CitiesUI's search on every edit, with the full current text.
 */
package com.evtemex.tordarel.app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Each change of the search text searches the cities again (all of them for no text). */
class TextWatcherAdapter implements TextWatcher {
    private final CitiesUI ui;

    TextWatcherAdapter(CitiesUI ui) {
        this.ui = ui;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A cleared field searches with an empty string, and each keystroke starts its own search.
        ui.search(s.toString());
    }

    /**
     * Only the text after a change is used, so the other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
