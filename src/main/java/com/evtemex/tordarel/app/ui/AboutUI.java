/*
 * Shows the about screen: the title, the app version name and the service phone and email read
 * from AppConfig. Taps on these views start other screens. Tapping the email area opens a mail
 * composer, the phone area opens the dialer, the terms text opens WebUI with a configured URL, and
 * the left title-bar button returns to MainUI. onCreate sets the layout, binds the @OnClick
 * handlers through ViewInjector and then fills the views.
 */
package com.evtemex.tordarel.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextViewHelper;
import com.evtemex.android.common.view.TitleBarHelper;
import com.evtemex.tordarel.app.AppConfig;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class AboutUI extends BaseActivity {

	/**
	 * Runs from onCreate after the layout is set, because TextViewHelper writes into views found
	 * by id.
	 */
	private void initViews() {
		TextViewHelper.setText(this, R.id.modules_titlebar_title, R.string.morenav_about);
		TextViewHelper.setText(this, R.id.framework_about_versionName_text, AppUtil.getVersionName(this));
		TitleBarHelper.showButton(this, R.id.modules_titlebar_button_left);
		this.showServiceContacts();
	}
	
	/** 显示服务电话、邮件 */
	private void showServiceContacts() {
		// An empty or missing config value leaves the text the layout already shows, so each field
		// is written only when it has a value.
		String servicePhone = AppConfig.getValue("CONFIG_COMMON_SERVICE_PHONE", getApplicationContext());
		String serviceEmail = AppConfig.getValue("CONFIG_COMMON_SERVICE_EMAIL", getApplicationContext());
		
		if (!TextUtils.isEmpty(servicePhone)) {
			TextViewHelper.setText(this, R.id.app_service_phone_call_text, servicePhone);
		}
		
		if (!TextUtils.isEmpty(serviceEmail)) {
			TextViewHelper.setText(this, R.id.app_service_email_call_text, serviceEmail);
		}
	}
	
	/**
	 * ACTION_SENDTO with a mailto: URI targets mail apps only. If none can take it, startActivity
	 * throws, and the catch shows the launch-failed toast.
	 */
	@OnClick(R.id.app_service_email_call_area)
	public void onClickEmailCall(View v) {
		String serviceEmail = AppConfig.getValue("CONFIG_COMMON_SERVICE_EMAIL", getApplicationContext());
		
		try {
			Uri mailToUri = Uri.parse("mailto:" + serviceEmail);
			Intent commonMailIntent = new Intent();
			commonMailIntent.setAction(Intent.ACTION_SENDTO);
			commonMailIntent.setData(mailToUri);
			startActivity(commonMailIntent);
		} catch (Exception e) {
			ToastUtil.show(this, R.string.modules_commons_launchmailbox_failed);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT moves a MainUI already in the task to the top instead of
	 * stacking a new copy, and finish() then removes this screen.
	 */
	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View v) {
		Intent intent = new Intent(this, MainUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
	 * call. A missing dialer is only logged, with no toast.
	 */
	@OnClick(R.id.app_service_phone_call_area)
	public void onClickPhoneCall(View v) {
		String servicePhone = AppConfig.getValue("CONFIG_COMMON_SERVICE_PHONE", getApplicationContext());
		Uri uri = Uri.parse("tel:" + servicePhone);
		Intent commonPhone = new Intent();
		commonPhone.setAction(Intent.ACTION_DIAL);
		commonPhone.setData(uri);
		try {
			startActivity(commonPhone);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@OnClick(R.id.framework_about_termsofservice_text)
	public void onClickTermsOfServices(View v) {
		String webUrl = AppConfig.getValue("com.winsentsoft.app.commons.CONF_URL_WEB_SERVICE_TERMSERVICE", this);
		Intent i = new Intent(this, WebUI.class);
		i.putExtra("WEBPAGE_URL", webUrl);
		startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		// Runs after setContentView so the views named by the @OnClick ids exist when the handlers
		// are bound.
		ViewInjector.inject(this);
		initViews();
	}
}
