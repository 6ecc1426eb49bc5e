/*
 * Collects office-search criteria and opens either the result list or the nearby-office map.
 * Province, city and county are picked one level at a time through QPccSingleUI, which is started
 * for a result, and each level needs the one above it. onActivityResult stores the returned code,
 * shows the name and clears the levels below. The query button checks the three codes, then at
 * least one branch-type box, then network access, in that order. It then starts QOfficeResultUI
 * with the codes, the trimmed office name and a four-character branch-type flag string.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.android.common.view.TextFinder;
import com.evtemex.android.common.view.TextHelper;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

/**
 * 查询条件页
 * 
 */
public class QOfficeUI extends BaseActivity {
	/**
	 * These codes are set only in onActivityResult, and null means not chosen yet. The city and
	 * county buttons refuse to open until the level above is set.
	 */
	private String provinceCode;
	private String cityCode;
	private String countyCode;

	// /////////////////////////////////////////////////////////////////
	// /////////////////// Initializations
	// /////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postoffice);

		ViewInjector.inject(this);

		initViews();
	}

	private void initViews() {
		// 初始化标题栏
		TextHelper.setText(this, R.id.modules_titlebar_title, R.string.postoffice_query_title);
		TextHelper.setText(this, R.id.modules_titlebar_button_right, R.string.postoffice_query_nearby_button);
		ViewHelper.show(this, R.id.modules_titlebar_button_right);
		ViewHelper.show(this, R.id.modules_titlebar_button_left);
	}

	/**
	 * 获取营业网点类别
	 */
	private String getBranchTypesCode() {
		// One character per checkbox in a fixed order: post office, bank, EMS, stamp collecting,
		// with "1" for checked. Post office and EMS checked gives "1010"; nothing checked gives
		// "0000", which the query button rejects.
		StringBuilder brachTypes = new StringBuilder();

		CheckBox postOfficeBox = (CheckBox) findViewById(R.id.postoffice_query_arg_branchtype_postoffice); // 邮政支局
		CheckBox bankBox = (CheckBox) findViewById(R.id.postoffice_query_arg_branchtype_bank); // 邮蓄银行
		CheckBox emsBox = (CheckBox) findViewById(R.id.postoffice_query_arg_branchtype_ems);// EMS快递
		CheckBox stampBox = (CheckBox) findViewById(R.id.postoffice_query_arg_branchtype_stampcollect);// 集邮

		brachTypes.append(postOfficeBox.isChecked() ? "1" : "0");
		brachTypes.append(bankBox.isChecked() ? "1" : "0");
		brachTypes.append(emsBox.isChecked() ? "1" : "0");
		brachTypes.append(stampBox.isChecked() ? "1" : "0");

		return brachTypes.toString();
	}

	// /////////////////////////////////////////////////////////////////
	// ///////////////// Aux Methods
	// /////////////////////////////////////////////////////////////////
	private void resetCounty() {
		// Called whenever a city is picked, because a county chosen under another city would no
		// longer match.
		countyCode = null;

		// 设置默认提示
		TextHelper.setText(this, R.id.postoffice_query_arg_county_textview, R.string.postoffice_query_tip_select);
	}

	private void resetCityAndCounty() {
		// A province change resets both lower levels, the county first through resetCounty.
		resetCounty();
		cityCode = null;

		// 设置默认提示
		TextHelper.setText(this, R.id.postoffice_query_arg_city_textview, R.string.postoffice_query_tip_select);
	}

	// /////////////////////////////////////////////////////////////////
	// ///////////////// Events overrides
	// /////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1001, 1002 and 1003 match the province, city and county pickers started
		// below. Each returned intent carries "code" and "name".
		switch (requestCode) {

		case 1001:
			if (Activity.RESULT_OK == resultCode) { // 处理结果返回
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");

				this.provinceCode = code;
				this.resetCityAndCounty();

				TextHelper.setText(this, R.id.postoffice_query_arg_province_textview, name);
			} else {
				// A cancelled pick returns before super.onActivityResult and keeps the earlier
				// selection.
				return;
			}
			break;

		case 1002:
			if (Activity.RESULT_OK == resultCode) { // 处理结果返回
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");

				this.cityCode = code;
				this.resetCounty();

				TextHelper.setText(this, R.id.postoffice_query_arg_city_textview, name);
			} else {
				return;
			}
			break;

		case 1003:
			if (Activity.RESULT_OK == resultCode) { // 处理结果返回
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");

				this.countyCode = code;
				TextHelper.setText(this, R.id.postoffice_query_arg_county_textview, name);
			} else {
				return;
			}
			break;
		}

		// Reached only after an OK pick or for a request code not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// /////////////////////////////////////////////////////////////////
	// ///////////////// Events
	// /////////////////////////////////////////////////////////////////

	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickBackButton(View v) {
		finish();
	}

	// Events
	@OnClick(R.id.postoffice_query_arg_province_button)
	public void onClickProvinceArg(View v) {
		Intent intent = new Intent(this, QPccSingleUI.class);
		intent.putExtra("type", "provinces");
		startActivityForResult(intent, 1001);
	}

	@OnClick(R.id.postoffice_query_arg_city_button)
	// 城市选择
	public void onClickCityArg(View v) {
		if (TextUtils.isEmpty(this.provinceCode)) { // 联动校验
			ToastUtil.show(this, R.string.postoffice_query_tip_select_province);
		} else { // 跳转到对应的查询控制
			Intent intent = new Intent(this, QPccSingleUI.class);
			intent.putExtra("type", "cities");
			// The picker gets the chosen province under "provinceCode"; the county picker below
			// gets "cityCode" the same way.
			intent.putExtra("provinceCode", this.provinceCode);
			startActivityForResult(intent, 1002);
		}
	}

	@OnClick(R.id.postoffice_query_arg_county_button)
	// 县市选择
	public void onClickCountyArg(View v) {
		if (TextUtils.isEmpty(this.cityCode)) {// 联动校验
			ToastUtil.show(this, R.string.postoffice_query_tip_select_city);
		} else {// 跳转到对应的查询控制
			Intent intent = new Intent(this, QPccSingleUI.class);
			intent.putExtra("type", "counties");
			intent.putExtra("cityCode", this.cityCode);
			startActivityForResult(intent, 1003);
		}
	}

	// Events
	@OnClick(R.id.postoffice_query_nearby_button)
	// 查看附近网点（按钮）
	public void onClickNearbyButton(View v) {
		if (!NetworkUtil.isAvailable(this)) {
			ToastUtil.show(this, R.string.network_state_network_notfound);
		} else {
			Intent intent = new Intent(this, QOfficeMapResultUI.class);
			startActivity(intent);
			// Finishing removes the criteria screen, so Back from the map does not return here.
			finish();
		}
	}

	@OnClick(R.id.postoffice_query_search_button)
	// 开始查询
	public void onClickQueryButton(View v) {
		// Always 1 on this path; it is sent as "queryType".
		int queryType = 1;

		// Non-empty names are trimmed, so "  Main  " is sent as "Main"; an empty name passes
		// through unchanged, since it is optional.
		String officeName = TextFinder.getText(this, R.id.postoffice_query_arg_officename).toString();
		if (!TextUtils.isEmpty(officeName)) {
			officeName = officeName.trim();
		}

		// The intent is built up front but started only after every check below passes; the first
		// check that fails shows one toast and stops.
		Intent intent = new Intent(this, QOfficeResultUI.class);

		if (TextUtils.isEmpty(this.provinceCode)) { // 验证用户是否已经输入
			ToastUtil.show(this, R.string.postoffice_query_tip_select_province);
		} else if (TextUtils.isEmpty(this.cityCode)) { // 验证用户是否已经输入
			ToastUtil.show(this, R.string.postoffice_query_tip_select_city);
		} else if (TextUtils.isEmpty(this.countyCode)) { // 验证用户是否已经输入
			ToastUtil.show(this, R.string.postoffice_query_tip_select_county);
		} else {
			// This checkbox check comes only after all three area codes are present.
			String branchTypes = this.getBranchTypesCode();

			// 至少要有一项营业网点类别被选中
			if ("0000".equals(branchTypes)) {
				ToastUtil.show(this, R.string.postoffice_query_arg_branchtypes_selected_tip);
			} else if (!NetworkUtil.isAvailable(this)) { // 验证当前手机的网络是否OK
				ToastUtil.show(this, R.string.network_state_network_notfound);
			} else { // 开始组织参数进行查询
				intent.putExtra("queryType", queryType);
				intent.putExtra("provinceCode", this.provinceCode);
				intent.putExtra("cityCode", this.cityCode);
				intent.putExtra("countyCode", this.countyCode);
				intent.putExtra("officeName", officeName); // 网点查询中非必须
				intent.putExtra("branchTypes", branchTypes);

				startActivity(intent);
			}
		}
	}
}
