/*
 * A click posts the cart quote request for the press shown on the detail screen. The reply comes
 * back on the UI thread in added, which builds a cart item from it and stores it, or shows the
 * server's reason.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;

import org.json.JSONObject;

/**
 * "加入购物车": asks the server for the press's subscription quote ({"returnCode":"0000",
 * "carts":[...]}), stores it in the cart and updates the cart badge.
 */
public class AddCartClickListener implements View.OnClickListener {
	private final MagazineDetailActivity screen;

	public AddCartClickListener(MagazineDetailActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		String[][] params = { { "method", ApiConstants.CART_QUOTE_METHOD },
				{ "pressCode", (String) MagazineDetailActivity.detailParams.get("pressCode") } };
		new PostTask(ApiConstants.URL, params) {
			protected void onPostExecute(String result) {
				added(result);
			}
		}.execute();
	}

	void added(String result) {
		// This default stays when parsing throws or when the reply has no errorDesc.
		String message = "加入购物车失败，请稍后再试";
		try {
			MagazineDetailActivity.buildCart(result, MagazineDetailActivity.detailParams);
			// buildCart leaves its item in the static cartItem; a null there or a refused
			// addToCart counts as failure.
			if (MagazineDetailActivity.cartItem != null
					&& MagazineDetailActivity.addToCart(MagazineDetailActivity.cartItem, screen)) {
				message = "已加入购物车";
				MainActivity.updateCartBadge(1, MagazineDetailActivity.userId, screen.getApplicationContext());
			} else if (result != null) {
				message = new JSONObject(result).optString("errorDesc", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(screen, message, Toast.LENGTH_LONG).show();
	}
}
