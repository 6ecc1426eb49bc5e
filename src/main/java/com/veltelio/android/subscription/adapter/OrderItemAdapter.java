/*
 * Each order map gets two lines from TextListAdapter. Once the adapter is set as the list's click
 * listener, onItemClick passes the tapped order on as intent extras.
 */
package com.veltelio.android.subscription.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.veltelio.android.subscription.ui.activity.OrderDetailActivity;

import java.util.List;
import java.util.Map;

/** The user's orders; a tap opens the order's detail (request 1). */
public class OrderItemAdapter extends TextListAdapter implements AdapterView.OnItemClickListener {
	public OrderItemAdapter(Activity activity, List orders) {
		super(activity, orders);
	}

	String line1(Object item) {
		Map order = (Map) item;
		return "订单号 " + order.get("orderNo") + "  " + order.get("orderStatus");
	}

	String line2(Object item) {
		Map order = (Map) item;
		return order.get("orderCreateTime") + "  ￥" + order.get("amount");
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map order = (Map) items.get(position);
		// The context must be an Activity, since it is cast to one to start the detail screen for
		// a result.
		Intent intent = new Intent(context, OrderDetailActivity.class);
		String[] keys = { "orderNo", "channel", "orderCreateTime", "orderStatus", "amount", "quantity", "orderPaymentType" };
		for (String key : keys) {
			// Seven fields are sent as String extras; a value that isn't a String or null fails
			// the cast.
			intent.putExtra(key, (String) order.get(key));
		}
		((Activity) context).startActivityForResult(intent, 1);
	}
}
