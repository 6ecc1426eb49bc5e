/*
 * Builds the delete request from the session's uid and login token plus the edited address's
 * userAddressId. It stores the request on the form and runs it as the form's pending task.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.common.ApiConstants;

/** "删除地址" of an edited address: deletes it on the server. */
public class RemoveAddressListener implements View.OnClickListener {
	private final Addr_add_activity screen;

	public RemoveAddressListener(Addr_add_activity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		UserSession session = UserSession.getInstance(screen);
		screen.requestParams = new String[][] { { "method", ApiConstants.ADDRESS_DELETE_METHOD },
				{ "uid", session.getUid() }, { "loginToken", session.getLoginToken() },
				{ "userAddressId", (String) screen.addrMap.get("userAddressId") } };
		// PendingTask reads requestParams in its constructor, so they must be set before it is
		// built.
		Addr_add_activity.pendingTask = new PendingTask(screen);
		Addr_add_activity.pendingTask.execute();
	}
}
