/*
 * Posts orderQuery with the customer id, the stored login token and the two filter values, and
 * turns each order of a 0000 reply into a map of seven string fields. The new list replaces
 * screen.orderItems, and a fresh OrderItemAdapter also serves as the list's item click handler.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.adapter.OrderItemAdapter;
import com.veltelio.android.subscription.common.ApiConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the customer's orders of a period and status (the filters' indexes) from
 * {"returnCode":"0000","orders":[...]}; an empty list shows the empty notice.
 */
public class OrderQueryTask extends PostTask {
	private final Context context;
	private final MyOrderActivity screen;

	public OrderQueryTask(Context context, MyOrderActivity screen, String customerId, String period, String status) {
		super(ApiConstants.URL, new String[][] { { "method", ApiConstants.ORDER_QUERY_METHOD },
				{ "uid", customerId }, { "loginToken", UserSession.getInstance(context).getLoginToken() },
				{ "period", period }, { "status", status } });
		this.context = context;
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A reply other than 0000 shows errorDesc and leaves the previous list on screen.
			if (!"0000".equals(json.optString("returnCode"))) {
				Toast.makeText(context, json.optString("errorDesc"), Toast.LENGTH_LONG).show();
				return;
			}
			ArrayList orders = new ArrayList();
			JSONArray array = json.getJSONArray("orders");
			for (int i = 0; i < array.length(); i++) {
				JSONObject order = array.getJSONObject(i);
				HashMap map = new HashMap();
				for (String key : new String[] { "orderNo", "channel", "orderCreateTime", "orderStatus", "amount", "quantity", "orderPaymentType" }) {
					// optString fills absent keys with an empty string, so the adapter always
					// finds all seven.
					map.put(key, order.optString(key));
				}
				orders.add(map);
			}
			screen.orderItems = orders;
			screen.orderAdapter = new OrderItemAdapter(screen, orders);
			screen.orderList.setAdapter(screen.orderAdapter);
			screen.orderList.setOnItemClickListener(screen.orderAdapter);
			// The empty notice shows only when zero orders came back.
			screen.emptyLayout.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			// A reply that fails to parse, or one with no orders array, ends here and keeps the
			// old list.
			Toast.makeText(context, "订单查询失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}
}
