/*
 * Collects the address form into the save request, together with the session's uid, token, extUid
 * and sign. It runs the request as the form's pending task, and PendingTask closes the form when
 * the reply is accepted.
 */
package com.veltelio.android.subscription.ui.activity;

import android.view.View;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.common.ApiConstants;

/** "保存" of the address form: sends the address (new, or the edited one's id); the server checks it. */
public class SaveAddressListener implements View.OnClickListener {
	private final Addr_add_activity screen;

	public SaveAddressListener(Addr_add_activity screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		Addr_add_activity s = screen;
		UserSession session = UserSession.getInstance(s);
		// When getDistrictCode returns null, the field is sent empty rather than dropped.
		String district = s.getDistrictCode();
		s.requestParams = new String[][] { { "method", ApiConstants.ADDRESS_SAVE_METHOD },
				{ "uid", session.getUid() }, { "loginToken", session.getLoginToken() },
				{ "extUid", session.getExtUid() }, { "sign", session.getSign() },
				{ "userAddressId", s.actionType == 1 ? (String) s.addrMap.get("userAddressId") : "" },
				{ "name", s.nameEdit.getText().toString().trim() }, { "tel", s.telEdit.getText().toString().trim() },
				{ "districtCode", district == null ? "" : district },
				{ "detailAddress", s.infoEdit.getText().toString().trim() }, { "zipCode", s.zipEdit.getText().toString().trim() } };
		Addr_add_activity.pendingTask = new PendingTask(s);
		Addr_add_activity.pendingTask.execute();
	}
}
