/*
 * Menu screen for postage calculation. The EMS entry opens CalcRatesEMSUI, the mail-packet entry
 * opens CalcRatesUI and the tariff query opens WebUI with a URL from AppConfig passed as
 * WEBPAGE_URL. The left title-bar button closes the menu.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextViewHelper;
import com.evtemex.android.common.view.TitleBarHelper;
import com.evtemex.tordarel.app.AppConfig;
import com.talvilix.tordarel.android.R;

public class CalcRatesCategoryUI extends BaseActivity {

	private void initViews() {
		TitleBarHelper.showButton(this, R.id.modules_titlebar_button_left);
		TextViewHelper.setText(this, R.id.modules_titlebar_title, R.string.postrates_category_title);
	}
	
	@OnClick(R.id.category_calculate_ems)
	public void onClickEMS(View v) {
		startActivity(new Intent(this, CalcRatesEMSUI.class));
	}
	
	/**
	 * Only finishes, so control returns to whichever screen launched this menu.
	 */
	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View v) {
		finish();
	}
	
	@OnClick(R.id.category_calculate_mailPacket)
	public void onClickMailPacket(View v) {
		startActivity(new Intent(this, CalcRatesUI.class));
	}
	
	@OnClick(R.id.category_calculate_tariffquery)
	public void onClickTariffQuery(View v) {
		Intent webIntent = new Intent(this, WebUI.class);
		final String webUrl = AppConfig.getValue("com.winsentsoft.app.commons.CONF_URL_WEB_SERVICE_TARIFF_QUERY", this);
		webIntent.putExtra("WEBPAGE_URL", webUrl);
		startActivity(webIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posttariff_category);
		// Runs after setContentView so the clicked ids resolve to views in this layout.
		ViewInjector.inject(this);
		initViews();
	}
}
