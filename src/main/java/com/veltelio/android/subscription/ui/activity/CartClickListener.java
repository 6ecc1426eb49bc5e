/*
 * Tells the buttons apart by identity with CartActivity's static views. The selection lives in the
 * adapter's checkedFlags, which lines up with its items by index.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;

import com.veltelio.android.model.CartItem;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.adapter.CartAdapter;

/**
 * The cart's buttons: select all, log in, delete the selected rows, and checkout (a guest logs
 * in first; the selection must be of one subscription year).
 */
public class CartClickListener implements View.OnClickListener {
	private final CartActivity screen;

	public CartClickListener(CartActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		CartAdapter adapter = CartActivity.cartAdapter;
		if (v == CartActivity.selectAllBox) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Every row takes the select-all box's new state.
				adapter.checkedFlags.set(i, Boolean.valueOf(CartActivity.selectAllBox.isChecked()));
			}
			adapter.notifyDataSetChanged();
		} else if (v == CartActivity.loginButton) {
			CartActivity.startSystemLogin(screen);
			return;
		} else if (v == CartActivity.deleteButton) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((Boolean) adapter.checkedFlags.get(i)).booleanValue()) {
					// Each checked row is deleted by its pressCode; the list and the badge are
					// rebuilt afterwards.
					CartActivity.deleteCartItem(((CartItem) adapter.items.get(i)).pressCode, screen);
				}
			}
			CartActivity.refreshCartList(screen);
			MainActivity.updateCartBadge(1, CartActivity.userId, screen.getApplicationContext());
		} else if (v == CartActivity.checkoutButton) {
			// An empty uid means no user is logged in, so checkout first sends the user to log in.
			if ("".equals(UserSession.getInstance(screen).getUid())) {
				CartActivity.startSystemLogin(screen);
			} else if (screen.checkSelectedItems()) {
				screen.goToFillOrder();
			}
			// Login and checkout return early because they leave the screen; the other branches
			// fall through to recount the summary.
			return;
		}
		CartActivity.refreshSummary();
	}
}
