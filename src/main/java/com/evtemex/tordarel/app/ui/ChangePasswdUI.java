/*
 * Changes the logged-in user's password. The title bar's right button checks the three fields,
 * then sends the old and new passwords with the stored user id and token through ServiceClient
 * while a progress dialog is shown. onChangePasswordSuccess clears the stored login, empties the
 * fields and switches the parent MainUI to the homepage tab. Both that method and the back button
 * cast getParent() to MainUI, so this activity expects to be hosted by it.
 */
package com.evtemex.tordarel.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.EditTextUtil;
import com.evtemex.android.common.view.TextViewUtil;
import com.evtemex.android.common.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.model.UserInfo2;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.evtemex.tordarel.app.webservice.client.ResponseCallback;
import com.evtemex.tordarel.app.webservice.client.ServiceClient;
import com.evtemex.tordarel.app.webservice.client.ServiceRequest;
import com.talvilix.tordarel.android.R;

public class ChangePasswdUI extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepasswd);
		ViewInjector.inject(this);
		initTitleBar();
	}
	
	private void initTitleBar() {
		TextViewUtil.setTextRes(this, R.id.modules_titlebar_title, R.string.changepassword_title);
		TextViewUtil.setTextRes(this, R.id.modules_titlebar_button_right, R.string.modules_commons_complete);
		ViewVisibility.show(this, R.id.modules_titlebar_button_left);
		ViewVisibility.show(this, R.id.modules_titlebar_button_right);
	}

	/**
	 * Built at construction with this activity and reused for every submit.
	 */
	private ResponseCallback changePasswordCallback = new ChangePasswdResponseCallback(this);
	
	public void onChangePasswordSuccess() {
		ToastUtil.show(this, R.string.changepassword_success);
		// The stored login is cleared after the change, before the fields are emptied.
		AppUtil.clearLoginUser(this);
		// Passing null empties each password field.
		EditTextUtil.setText(this, R.id.modules_login_changepassword_password, null);
		EditTextUtil.setText(this, R.id.modules_login_changepassword_npassword, null);
		EditTextUtil.setText(this, R.id.modules_login_changepassword_npassword_again, null);
		((MainUI)this.getParent()).switchTab(R.id.modules_commons_navigation_homepage_tab);
	}
	
	@OnClick(R.id.modules_titlebar_button_right)
	public void onClickChangeComplete(View v) {
		String oldPassword = EditTextUtil.getText(this, R.id.modules_login_changepassword_password).toString();
		String newPassword = EditTextUtil.getText(this, R.id.modules_login_changepassword_npassword).toString();
		String newPasswordAgain = EditTextUtil.getText(this, R.id.modules_login_changepassword_npassword_again).toString();
		
		// Checks run in field order and only the first failure is shown. The match test is exact
		// and case-sensitive, so "Abc" and "abc" differ.
		if(TextUtils.isEmpty(oldPassword)) {
			ToastUtil.show(this, R.string.changepassword_input_hint_inputoldpassword);
		} else if(TextUtils.isEmpty(newPassword)) {
			ToastUtil.show(this, R.string.changepassword_input_hint_inputnewpassword);
		} else if(TextUtils.isEmpty(newPasswordAgain)) {
			ToastUtil.show(this, R.string.changepassword_input_hint_inputnewpasswordagain);
		} else if(!TextUtils.equals(newPassword, newPasswordAgain)) {
			// The log line masks the values and does not print the passwords.
			AppLog.info(TAG, "Password[***], NewPassword[***], NewPassword[***]");
			ToastUtil.show(this, R.string.changepassword_input_hint_inputnewpassworddeffi);
		} else {
			UserInfo2 userInfo = AppUtil.getLoginUser(this);
			// Without a stored login no request is sent.
			if(userInfo == null) {
				ToastUtil.show(this, R.string.login_please_login);
			} else {
				ServiceRequest request = RequestFactory.createChangePasswordRequest(userInfo.userId
								,userInfo.token, oldPassword, newPassword);
				// The client is not kept in a field. It reaches ChangePasswdCancelListener, so the
				// progress dialog is the only place that holds it for cancelling.
				ServiceClient pendingRequest = new ServiceClient(context, "https://api.postal-service.example/ms/services");
				pendingRequest.execute(request, changePasswordCallback);
				showProgressDialog(R.string.modules_commons_tip_uploading, TAG, new ChangePasswdCancelListener(this, pendingRequest));
			}
			
		}
	}
	
	
	/**
	 * Back switches the parent MainUI to UserCenterUI instead of finishing this activity.
	 */
	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View v) {
		((MainUI)this.getParent()).switchToActivity(UserCenterUI.class);
	}
}
