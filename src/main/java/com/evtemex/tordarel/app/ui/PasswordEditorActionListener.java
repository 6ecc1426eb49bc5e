/*
 * Editor action handler on the password field; any action id or key event submits the login, and
 * returning true keeps the system from handling the action further.
 */
package com.evtemex.tordarel.app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key on the password logs in. */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    private final LoginUI ui;

    PasswordEditorActionListener(LoginUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ui.submitLogin();
        return true;
    }
}
