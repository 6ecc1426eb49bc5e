/*
 * The screen argument is unused. The item's group, id and order are all 0, and the cart's
 * selection handler must match id 0.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.ContextMenu;
import android.view.View;

/** Long press on a cart row: offers "删除" (item 0, handled by the cart's onContextItemSelected). */
public class CartContextMenuListener implements View.OnCreateContextMenuListener {
	public CartContextMenuListener(CartActivity screen) {
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "删除");
	}
}
