/*
 * Ties CitiesUI's search cancel button to the search field's focus.
 */
package com.evtemex.tordarel.app.ui;

import android.view.View;
import android.widget.EditText;

import com.talvilix.tordarel.android.R;

/** While the search field has the focus, its cancel button shows. */
class FocusListener implements View.OnFocusChangeListener {
    private final CitiesUI ui;
    private final EditText editText;

    FocusListener(CitiesUI ui, EditText editText) {
        this.ui = ui;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ui.findViewById(R.id.topcities_search_cancel).setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        if (!hasFocus) {
            // Losing focus also clears what was typed, so the next focus starts from an empty
            // field.
            editText.setText(null);
        }
    }
}
