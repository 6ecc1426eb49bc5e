/*
 * Tells the buttons apart by identity with the screen's logoutButton, so any other view wired to
 * this listener acts as login.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;

import com.veltelio.android.session.UserSession;

/** The account screen: logout clears the cart and the session; login asks the host to log in. */
public class AccountClickListener implements View.OnClickListener {
	private final MyAccountActivity screen;

	public AccountClickListener(MyAccountActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		if (v == screen.logoutButton) {
			screen.logout();
			UserSession.handleLogout(screen, null);
			// Runs after both the cart and the session are cleared, so the buttons match the
			// logged-out state.
			screen.setupButtons();
		} else {
			CartActivity.startSystemLogin(screen);
		}
	}
}
