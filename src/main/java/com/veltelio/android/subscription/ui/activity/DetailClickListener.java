/*
 * Tells the order detail's buttons apart by identity. Delete posts orderDelete with the uid and
 * login token and handles the reply in deleted. Pay hands the order number and the intent's amount
 * to SubmitOrderTask2.pay. The gift-card buttons toggle the add row and list card numbers.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;

import org.json.JSONObject;

/** The order detail's buttons: delete the order, pay it (request 10000), and the gift-card rows. */
public class DetailClickListener implements View.OnClickListener {
	private final OrderDetailActivity screen;

	public DetailClickListener(OrderDetailActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		final OrderDetailActivity s = screen;
		if (v == s.deleteButton) {
			String[][] params = { { "method", ApiConstants.ORDER_DELETE_METHOD }, { "orderNo", s.orderNo },
					{ "uid", s.memberId }, { "loginToken", s.sessionManager.getLoginToken() } };
			new PostTask(ApiConstants.URL, params) {
				protected void onPostExecute(String result) {
					deleted(result);
				}
			}.execute();
		} else if (v == s.submitButton) {
			// The amount comes from the intent that opened this screen, not from the loaded
			// detail.
			SubmitOrderTask2.pay(s, s.orderNo, s.getIntent().getStringExtra("amount"));
		} else if (v == s.giftCardAddBtn) {
			s.giftCardAddLayout.setVisibility(View.VISIBLE);
			s.giftCardAddBtn.setVisibility(View.GONE);
			s.giftCardHideBtn.setVisibility(View.VISIBLE);
		} else if (v == s.giftCardHideBtn) {
			s.giftCardAddLayout.setVisibility(View.GONE);
			s.giftCardAddBtn.setVisibility(View.VISIBLE);
			s.giftCardHideBtn.setVisibility(View.GONE);
		} else if (v == s.giftCardSubmitBtn) {
			String number = s.giftCardNoInput.getText().toString().trim();
			// Both fields must be filled; only the trimmed card number is listed, and both inputs
			// are then cleared for the next card.
			if (number.length() == 0 || s.giftCardPwdInput.getText().length() == 0) {
				Toast.makeText(s, "请输入礼品卡号和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			s.giftCardListAdapter.items.add(number);
			s.giftCardListAdapter.notifyDataSetChanged();
			s.giftCardNoInput.setText("");
			s.giftCardPwdInput.setText("");
		}
	}

	void deleted(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// returnCode 0000 means deleted: RESULT_OK tells the starting screen the order is
			// gone, and this screen then closes.
			if ("0000".equals(json.optString("returnCode"))) {
				Toast.makeText(screen.getApplicationContext(), "订单已删除", Toast.LENGTH_LONG).show();
				screen.setResult(OrderDetailActivity.RESULT_OK);
				screen.finish();
			} else {
				// Any other code shows the server's errorDesc and keeps the screen open.
				Toast.makeText(screen, json.optString("errorDesc"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// A reply that fails to parse ends here.
			Toast.makeText(screen, "删除失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}
}
