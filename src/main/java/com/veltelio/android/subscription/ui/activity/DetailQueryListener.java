/*
 * Checks that both fields are filled, then posts ticketDetail with them. In found the screen
 * parses the reply into detailMap, which goes to the ticket's detail screen together with the
 * ticket number and password.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.veltelio.android.subscription.common.ApiConstants;
import com.veltelio.android.subscription.common.OrderStatus;

/** "查询" of the special ticket: checks ticket and password and opens the ticket's presses. */
public class DetailQueryListener implements View.OnClickListener {
	private final SpecialActivity screen;

	public DetailQueryListener(SpecialActivity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		final String account = screen.accountInput.getText().toString().trim();
		// Unlike the ticket number, the password is not trimmed, so any spaces stay part of it.
		final String password = screen.passwordInput.getText().toString();
		if (account.length() == 0 || password.length() == 0) {
			Toast.makeText(screen, "请输入专用单号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		screen.options = new String[][] { { "method", ApiConstants.TICKET_DETAIL_METHOD },
				{ "ticketCode", account }, { "ticketPassword", password } };
		new PostTask(ApiConstants.URL, screen.options) {
			protected void onPostExecute(String result) {
				found(result, account, password);
			}
		}.execute();
	}

	void found(String result, String account, String password) {
		// Reset first: parseDetail sets 3 on refusal and any exception counts as refusal, so a
		// stale 3 cannot block a later query.
		OrderStatus.code = 0;
		try {
			screen.parseDetail(result);
		} catch (Exception e) {
			OrderStatus.code = 3;
		}
		if (OrderStatus.code == 3) {
			Toast.makeText(screen, "专用单号或密码不正确", Toast.LENGTH_LONG).show();
			return;
		}
		screen.startActivity(new Intent(screen, SpecialDetailActivity.class).putExtra("para", screen.detailMap)
				.putExtra("account", account).putExtra("password", password));
	}
}
