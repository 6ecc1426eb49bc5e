/*
 * Text watcher on the password field that toggles the clear button after every change, text set in
 * code included.
 */
package com.evtemex.tordarel.app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.talvilix.tordarel.android.R;

/** The password's clear button shows while there is a password. */
class PasswordTextWatcher implements TextWatcher {
    private final LoginUI ui;

    PasswordTextWatcher(LoginUI ui) {
        this.ui = ui;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not change as
        // the first character is typed or the last removed.
        ui.findViewById(R.id.clear_password).setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
