/*
 * The task is built from the screen's order number, member id and login token, so these must be
 * set before it is created. On a 0000 reply each item becomes a map of six string fields for
 * DetailAdapter, and the address and its id are shown.
 */
package com.veltelio.android.subscription.ui.activity;

import android.widget.Toast;

import com.veltelio.android.subscription.adapter.DetailAdapter;
import com.veltelio.android.subscription.common.ApiConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** Loads an order's presses and addressee ({"returnCode":"0000","address","userAddressId","items":[...]}). */
public class DetailLoadTask extends PostTask {
	private final OrderDetailActivity screen;

	public DetailLoadTask(OrderDetailActivity screen) {
		super(ApiConstants.URL, new String[][] { { "method", ApiConstants.ORDER_DETAIL_METHOD },
				{ "orderNo", screen.orderNo }, { "uid", screen.memberId },
				{ "loginToken", screen.sessionManager.getLoginToken() } });
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!"0000".equals(json.optString("returnCode"))) {
				Toast.makeText(screen, json.optString("errorDesc"), Toast.LENGTH_LONG).show();
				return;
			}
			ArrayList items = new ArrayList();
			// getJSONArray throws when items is missing, which ends in the load-failed toast.
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				HashMap map = new HashMap();
				for (String key : new String[] { "pressCode", "pressName", "itemCount", "startDate", "endDate", "amount" }) {
					// optString stores an empty string for an absent key, so every map holds all
					// six keys.
					map.put(key, item.optString(key));
				}
				items.add(map);
			}
			screen.detailAdapter = new DetailAdapter(screen, items);
			screen.detailList.setAdapter(screen.detailAdapter);
			screen.addressInfoView.setText(json.optString("address"));
			screen.addressIdView.setText(json.optString("userAddressId"));
		} catch (Exception e) {
			Toast.makeText(screen, "订单详情加载失败", Toast.LENGTH_LONG).show();
		}
	}
}
