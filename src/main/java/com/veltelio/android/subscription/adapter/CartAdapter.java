/*
 * Adapts a list of CartItem objects to rows of the cart_list layout. It keeps in checkedFlags one
 * Boolean per item, at the same index. A check box click stores its state, and a minus or plus
 * click writes the new count to user_cart; both then refresh the cart screen's summary through
 * CartActivity. CartAdapter2 reuses getView and hides the controls.
 */
package com.veltelio.android.subscription.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.model.CartItem;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.ui.activity.CartActivity;
import com.veltelio.android.subscription.ui.activity.MainActivity;

import java.util.ArrayList;

/**
 * Rows of the cart. Every row starts checked; the check box selects it for checkout, and minus
 * and plus change its item count in user_cart (its money stays one copy's price).
 */
public class CartAdapter extends BaseAdapter {
	final Context context;
	public ArrayList items;
	/**
	 * Filled only in the constructor, so it stays parallel to items only while items keeps its
	 * size.
	 */
	public ArrayList checkedFlags = new ArrayList();

	public CartAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			checkedFlags.add(Boolean.TRUE);
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, ignoring convertView, so each row's listeners are
		// bound to that row's own position.
		View row = LayoutInflater.from(context).inflate(Layout.cart_list, parent, false);
		CartItem item = (CartItem) items.get(position);
		((TextView) row.findViewById(com.veltelio.android.subscription.R.id.cart_item_press_name)).setText(item.pressName);
		((TextView) row.findViewById(Id.cart_item_press_code)).setText(item.pressCode);
		((TextView) row.findViewById(com.veltelio.android.subscription.R.id.cart_item_period)).setText(item.startDate + "~" + item.endDate);
		((TextView) row.findViewById(com.veltelio.android.subscription.R.id.cart_item_quantity)).setText(" " + item.quantity + "份 ");
		((TextView) row.findViewById(com.veltelio.android.subscription.R.id.cart_item_price)).setText("￥" + item.price);
		CheckBox box = (CheckBox) row.findViewById(Id.cart_item_checkbox);
		box.setChecked(((Boolean) checkedFlags.get(position)).booleanValue());
		box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The box has already toggled when onClick runs, so its isChecked is the new
				// state.
				checkedFlags.set(position, Boolean.valueOf(((CheckBox) v).isChecked()));
				CartActivity.refreshSummary();
			}
		});
		row.findViewById(Id.cart_item_quantity_cut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCount(position, -1);
			}
		});
		row.findViewById(Id.cart_item_quantity_plus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCount(position, 1);
			}
		});
		return row;
	}

	private void changeCount(int position, int delta) {
		CartItem item = (CartItem) items.get(position);
		int count = item.quantity + delta;
		// The count never goes below 1: minus on a single copy returns before touching the table
		// or the row.
		if (count < 1) {
			return;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(context) + "/cpst.db", null);
		// Rows are matched by pressCode, so every cart row with this code gets the same count.
		db.execSQL("UPDATE user_cart SET itemCount = ? WHERE pressCode = ?",
				new String[] { String.valueOf(count), item.pressCode });
		db.close();
		item.quantity = count;
		notifyDataSetChanged();
		// The item is changed only after the table write. Then the list redraws and the badge and
		// the summary are refreshed.
		MainActivity.updateCartBadge(1, item.uid, context);
		CartActivity.refreshSummary();
	}
}
