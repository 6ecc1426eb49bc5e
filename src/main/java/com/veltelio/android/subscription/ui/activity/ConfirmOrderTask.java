/*
 * Posts the screen's requestParams and hands the reply to handleConfirmResponse, which reports a
 * refusal through OrderStatus.value. On success the detail row replaces the addressee row, filled
 * from the screen's addressMap, and submit is enabled.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.veltelio.android.subscription.common.OrderStatus;

/** Confirms ticket, password and the picked address; once confirmed, shows the addressee and allows submit. */
public class ConfirmOrderTask extends PostTask {
	private final SpecialDetailActivity screen;

	public ConfirmOrderTask(SpecialDetailActivity screen, String url) {
		super(url, screen.requestParams);
		this.screen = screen;
	}

	protected void onPostExecute(String result) {
		// Reset before parsing, so a 4 left by an earlier refusal cannot block this reply.
		OrderStatus.value = 0;
		try {
			screen.handleConfirmResponse(result);
		} catch (Exception e) {
			// Any exception while handling the reply also counts as a refusal.
			OrderStatus.value = 4;
		}
		if (OrderStatus.value == 4) {
			Toast.makeText(screen, "该地址不在专用单的投递范围内", Toast.LENGTH_LONG).show();
			return;
		}
		screen.addresseeLayout.setVisibility(View.GONE);
		screen.addresseeDetailLayout.setVisibility(View.VISIBLE);
		screen.addresseeName.setText((String) screen.addressMap.get("name"));
		screen.addresseePhone.setText((String) screen.addressMap.get("tel"));
		// The leading "" makes the sum a string concatenation; a missing part appears as the text
		// null.
		screen.addresseeAddress.setText("" + screen.addressMap.get("provinceName") + screen.addressMap.get("cityName")
				+ screen.addressMap.get("countyName") + screen.addressMap.get("detailAddress"));
		screen.submitButton.setEnabled(true);
	}
}
