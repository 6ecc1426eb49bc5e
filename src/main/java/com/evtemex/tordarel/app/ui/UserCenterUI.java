/*
 * Account page hosted inside MainUI, which it reaches through getParent to switch the activity
 * being shown. onResume refreshes the header from the login state: logged in shows the account
 * name and logout button, logged out shows the login button. The profile and password entries open
 * the login first when no user is logged in. Logout goes through a confirmation dialog whose
 * listener objects receive this activity.
 */
package com.evtemex.tordarel.app.ui;

import android.os.Bundle;
import android.view.View;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.TextViewHelper;
import com.evtemex.android.lib.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.dialog.LogoutDialog;
import com.talvilix.tordarel.android.R;

public class UserCenterUI extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		ViewInjector.inject(this);

		initViews();
	}

	private void initViews() {
		// The message-count label is hidden when the page is created.
		ViewHelper.hide(this, R.id.myoffice_msgcount_text);

		TextViewHelper.setText(this, R.id.modules_titlebar_title, R.string.usercenter_title);
		// The right title button is labelled for login; showLoginState decides whether it is
		// visible.
		TextViewHelper.setText(this, R.id.modules_titlebar_button_right, R.string.login_loginbutton);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLog.e(TAG, "恢复我的邮局界面.");

		showLoginState();
	}

	private void showLoginState() {
		if (AppUtil.isLoggedIn(getApplicationContext())) {
			// getLoginUser is read only after isLoggedIn has returned true.
			TextViewHelper.setText(this, R.id.myoffice_account_text, AppUtil.getLoginUser(this).account);
			ViewHelper.hide(this, R.id.modules_titlebar_button_right);
			ViewHelper.show(this, R.id.myoffice_logout_button);
		} else {
			TextViewHelper.setText(this, R.id.myoffice_account_text, null);
			ViewHelper.show(this, R.id.modules_titlebar_button_right);
			ViewHelper.hide(this, R.id.myoffice_logout_button);
		}
	}

	final void logoutAndSwitchTab() {
		// After logout, asks MainUI to switch to this same class. That brings back this running
		// activity without a resume, so the logged-out state is shown here.
		AppUtil.logout(this);

		((MainUI) this.getParent()).switchToActivity(getClass());
		showLoginState();
	}

	// --------------控件监听--------------//
	@OnClick(R.id.myoffice_account_tag)
	public void onClickAccountTag(View view) {
		if (!AppUtil.isLoggedIn(this.getApplicationContext())) {
			// When a user is already logged in, tapping the account tag does nothing.
			openLogin();
		}
	}

	@OnClick(R.id.modules_titlebar_button_right)
	public void onClickLoginButton(View view) {
		openLogin();
	}

	@OnClick(R.id.myoffice_message_center)
	public void onClickMessageCenter(View view) {
		((MainUI) this.getParent()).switchToActivity(MsgCenterUI.class);
	}

	@OnClick(R.id.usercenter_mailquery_arg_switcher)
	public void onClickChangeUserInfo(View view) {
		if (!AppUtil.isLoggedIn(this.getApplicationContext())) {
			openLogin();
			return;
		}

		((MainUI) this.getParent()).switchToActivity(UserInfoUI.class);
	}

	@OnClick(R.id.usercenter_mailquery_arg_pswswitcher)
	public void onClickChangePasswd(View view) {
		if (!AppUtil.isLoggedIn(this.getApplicationContext())) {
			openLogin();
			return;
		}

		((MainUI) this.getParent()).switchToActivity(ChangePasswdUI.class);
	}

	@OnClick(R.id.myoffice_logout_button)
	public void onClickLogout(View view) {
		LogoutDialog logoutDialog = new LogoutDialog();
		logoutDialog.setPositiveListener(new LogoutSuccessListener(this));
		logoutDialog.setNegativeListener(new LogoutFailListener(this));
		// The dialog is shown under this class's TAG, and both listeners receive this activity.
		logoutDialog.show(getSupportFragmentManager(), TAG);
	}
}
