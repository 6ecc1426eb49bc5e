/*
 * Signs the user in for the app named by the launch intent's "APP_ID" extra, closing with a toast
 * when no such app record exists. Once the app is found, the account field is prefilled with the
 * last saved login and password listeners are attached. submitLogin validates the input in order
 * before performLogin sends the request through ServiceClient. The reply goes to
 * LoginResponseHandler, while a progress dialog shows and its cancel listener holds the same
 * client.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.net.NetworkUtil;
import com.evtemex.android.lib.view.ViewTexts;
import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.data.AppRepository;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.net.service.ServiceClient;
import com.evtemex.tordarel.app.net.service.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class LoginUI extends BaseActivity {
	String account;

	/**
	 * Set by handleLaunchIntent from the APP_ID extra; it is never null once setup continues past
	 * that method.
	 */
	AppInfo2 appInfo;

	/**
	 * Records the submitted id in account before sending. The progress dialog is shown after send
	 * with a listener given the client, so cancelling can reach that request.
	 */
	private void performLogin(String loginId, String loginPass) {
		account = loginId;
		ServiceRequest srv = RequestFactory.createLoginRequest(loginId, loginPass);
		final ServiceClient client = new ServiceClient(context,
				"https://app.mailservice.example/ms/services");
		client.send(srv, new LoginResponseHandler(this));
		showProgressDialog(R.string.login_logining_progress, logTag,
				new LoginCancelListener(this, client));
	}

	private void handleLaunchIntent() {
		Intent launchIntent = getIntent();
		String action = launchIntent.getAction();
		String appId = launchIntent.getStringExtra("APP_ID");
		AppLog.d(logTag, "action = " + action + ", appId = " + appId);

		appInfo = AppRepository.findById(appId,
				getApplicationContext());
		if (appInfo == null) {
			// app not found
			ToastUtil.show(getApplicationContext(), "未知的应用信息.");
			finish();
			return;
		}

		setupLoginFields();
	}

	/**
	 * When a last account is stored, it is filled in and focus moves to the password, so the user
	 * only types the password.
	 */
	private void setupLoginFields() {
		String lstLoginAcount = AppConfig.getString(
				"LOGIN_LASTLOGIN_ACCOUNT", getApplicationContext());
		EditText loginTxt = (EditText) findViewById(R.id.login_account);
		EditText loginPass = (EditText) findViewById(R.id.login_password);
		if (!TextUtils.isEmpty(lstLoginAcount)) {
			loginTxt.setText(lstLoginAcount);
			loginPass.requestFocus();
		}

		loginPass.setOnEditorActionListener(new PasswordEditorActionListener(this));
		loginPass.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/**
	 * Checks run in order, each ending with its own toast: empty account, account format, empty
	 * password, no network. Emptiness is tested before trimming, so an account of spaces passes
	 * the first check and is judged by isValidAccount as "". The password is sent untrimmed.
	 */
	final void submitLogin() {
		String accountTxt = ViewTexts.getText(this, R.id.login_account).toString();
		String passwdTxt = ViewTexts.getText(this, R.id.login_password).toString();
		if (TextUtils.isEmpty(accountTxt)) {
			ToastUtil.show(this, R.string.login_accountinput_hint);
			return;
		}

		String loginAccount = accountTxt.trim();
		if (!AppUtil.isValidAccount(loginAccount)) {
			ToastUtil.show(this, R.string.login_login_error_acount);
			return;
		}

		if (TextUtils.isEmpty(passwdTxt)) {
			ToastUtil.show(this, R.string.login_passwordinput_hint);
			return;
		}

		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, R.string.network_state_network_notfound);
			return;
		}
		performLogin(loginAccount, passwdTxt);
	}

	/**
	 * The clicked clear button hides itself as it empties the password field.
	 */
	@OnClick(R.id.clear_password)
	public void onClickClearPwd(View view) {
		view.setVisibility(View.INVISIBLE);
		EditText password = (EditText) findViewById(R.id.login_password);
		password.setText(null);
	}

	@OnClick(R.id.login_submit)
	public void onClickLogin(View view) {
		submitLogin();
	}

	/**
	 * Registration and forgotten-password flows share PasswdSetUI and differ only in the
	 * "password_set_type" extra.
	 */
	@OnClick(R.id.login_register)
	public void registerClick(View view) {
		final Intent intent = new Intent(this, PasswdSetUI.class);
		intent.putExtra("password_set_type", "password_set_registe");
		startActivity(intent);
	}

	@OnClick(R.id.login_forgot_passwd_bt)
	public void passwdForgotClick(View view) {
		final Intent intent = new Intent(this, PasswdSetUI.class);
		intent.putExtra("password_set_type", "password_set_forgot");
		startActivity(intent);
	}

	/**
	 * LoginSyncTask runs on a new thread only when the user is already logged in; otherwise
	 * nothing starts.
	 */
	final void startBackgroundCheck() {
		if (AppUtil.isLoggedIn(context)) {
			new Thread(new LoginSyncTask(this)).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewInjector.inject(this);
		// Runs after setContentView because setupLoginFields looks up the account and password
		// views.
		handleLaunchIntent();
	}
}
