/*
 * Collects the search criteria for a postcode lookup and opens the result screen with them. Three
 * tab buttons switch queryType between "address", "company" and "postcode", showing either the
 * region-and-keyword panel or the postcode panel. Province, city and county are each chosen in a
 * separate QPccSingleUI screen started for a result. A new province clears city and county, and a
 * new city clears county, so lower levels always belong to the chosen upper level. The query
 * button checks the input and passes the criteria as extras under the keys that QPostCodeResultUI
 * reads.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.android.common.view.EditTextUtil;
import com.evtemex.android.common.view.TextViewUtil;
import com.evtemex.android.common.view.ViewUtil;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class QPostCodeUI extends BaseActivity {
	
	/**
	 * Starts as "address" in onCreate and is changed only by the three tab click handlers.
	 */
	private String queryType;
	
	/**
	 * Region codes come from the picker results in onActivityResult. They are null until chosen or
	 * after a reset.
	 */
	private String provinceCode;
	private String cityCode;
	private String countyCode;
	
	private void initView() {
		TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.postcode_query_title);
		ViewUtil.show(this, R.id.modules_titlebar_button_left);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcode);
		ViewInjector.inject(this);
		
		queryType = "address";
		
		initView();
	}
	
	@OnClick(id = R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}
	
	/**
	 * Selects the address tab: shows the address/company panel, highlights the left button, resets
	 * the other two and clears the shared input with an address hint.
	 */
	@OnClick(id = R.id.postcode_query_class_button_left)
	public void onClickLeftButton(View source) {
		ViewUtil.show(this, R.id.postcode_query_arg_addrcomp);
		ViewUtil.hide(this, R.id.postcode_query_arg_postcode);
		TextView leftButton = (TextView) findViewById(R.id.postcode_query_class_button_left);
		TextView middleButton = (TextView) findViewById(R.id.postcode_query_class_button_middle);
		TextView rightButton = (TextView) findViewById(R.id.postcode_query_class_button_right);
		leftButton.setBackgroundResource(R.drawable.bg_lb_select);
		leftButton.setTextColor(this.getResources().getColor(android.R.color.white));
		middleButton.setBackgroundResource(R.drawable.bg_mb_unselect);
		middleButton.setTextColor(this.getResources().getColor(android.R.color.black));
		rightButton.setBackgroundResource(R.drawable.bg_rb_unselect);
		rightButton.setTextColor(this.getResources().getColor(android.R.color.black));
		EditText edit = (EditText) this.findViewById(R.id.postcode_query_arg_addr_comp);
		edit.setHint(R.string.postcode_query_input_hint_address);
		// The address and company tabs share one EditText, so it is emptied to keep text typed for
		// one search type out of the other.
		edit.setText("");
		queryType = "address";
	}
	
	/**
	 * Selects the company tab. It uses the same panel and input as the address tab, with only the
	 * hint and queryType differing.
	 */
	@OnClick(id = R.id.postcode_query_class_button_middle)
	public void onClickMiddleButton(View source) {
		ViewUtil.hide(this, R.id.postcode_query_arg_postcode);
		ViewUtil.show(this, R.id.postcode_query_arg_addrcomp);
		TextView leftButton = (TextView) findViewById(R.id.postcode_query_class_button_left);
		TextView middleButton = ((TextView) findViewById(R.id.postcode_query_class_button_middle));
		TextView rightButton = ((TextView) findViewById(R.id.postcode_query_class_button_right));
		leftButton.setBackgroundResource(R.drawable.bg_lb_unselect);
		leftButton.setTextColor(this.getResources().getColor(android.R.color.black));
		middleButton.setBackgroundResource(R.drawable.bg_mb_select);
		middleButton.setTextColor(this.getResources().getColor(android.R.color.white));
		rightButton.setBackgroundResource(R.drawable.bg_rb_unselect);
		rightButton.setTextColor(this.getResources().getColor(android.R.color.black));
		EditText edit = (EditText) this.findViewById(R.id.postcode_query_arg_addr_comp);
		edit.setHint(R.string.postcode_query_input_hint_company);
		edit.setText("");
		queryType = "company";
	}
	
	/**
	 * Selects the postcode tab. Unlike the other tabs, it leaves the postcode input's text and
	 * hint as they are.
	 */
	@OnClick(id = R.id.postcode_query_class_button_right)
	public void onClickRightButton(View source) {
		ViewUtil.hide(this, R.id.postcode_query_arg_addrcomp);
		ViewUtil.show(this, R.id.postcode_query_arg_postcode);
		TextView leftButton = (TextView) findViewById(R.id.postcode_query_class_button_left);
		TextView middleButton = (TextView) findViewById(R.id.postcode_query_class_button_middle);
		TextView rightButton = (TextView) findViewById(R.id.postcode_query_class_button_right);
		leftButton.setBackgroundResource(R.drawable.bg_lb_unselect);
		leftButton.setTextColor(this.getResources().getColor(android.R.color.black));
		middleButton.setBackgroundResource(R.drawable.bg_mb_unselect);
		middleButton.setTextColor(this.getResources().getColor(android.R.color.black));
		rightButton.setBackgroundResource(R.drawable.bg_rb_select);
		rightButton.setTextColor(this.getResources().getColor(android.R.color.white));
		queryType = "postcode";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes 10001, 10002 and 10003 match the province, city and county pickers
		// started by the click handlers below.
		switch (requestCode) {
		case 10001:
			if (Activity.RESULT_OK == resultCode) {
				// 获取前页数据
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				// The picker returns the chosen region as "code" and "name" extras. The code is
				// kept for the query and the name is shown.
				this.provinceCode = code;
				// Show
				TextViewUtil.setText(this, R.id.postcode_query_arg_province_textview, name);
				// A new province makes the chosen city and county invalid, so both are cleared.
				this.resetCityArg();
			}
			else {
				// A cancelled or failed pick leaves the current choice as it is and returns before
				// super.onActivityResult.
				return;
			}
			
			break;
			
		case 10002:
			if (Activity.RESULT_OK == resultCode) {
				// 获取前页数据
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				this.cityCode = code;
				// Show
				TextViewUtil.setText(this, R.id.postcode_query_arg_city_textview, name);
				// Changing the city clears only the county, because the province still applies.
				this.resetCountyArg();
			}
			else {
				return;
			}
			
			break;
			
		case 10003:
			if (Activity.RESULT_OK == resultCode) {
				// 获取前页数据
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				this.countyCode = code;
				// Show
				TextViewUtil.setText(this, R.id.postcode_query_arg_county_textview, name);
			}
			else {
				return;
			}
			
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick(id = R.id.postcode_query_arg_county)
	public void onClickCountyArg(View source) {
		// The county list is loaded by city code, so a city must be chosen first.
		if (TextUtils.isEmpty(this.cityCode)) {
			ToastUtil.show(this, R.string.postcode_query_tip_select_city);
		}
		else {
			Intent intent = new Intent(this, QPccSingleUI.class);
			intent.putExtra("type", "counties");
			intent.putExtra("cityCode", this.cityCode);
			startActivityForResult(intent, 10003);
		}
	}
	
	@OnClick(id = R.id.postcode_query_arg_city)
	public void onClickCityArg(View source) {
		// The city list is loaded by province code, so a province must be chosen first.
		if (TextUtils.isEmpty(this.provinceCode)) {
			ToastUtil.show(this, R.string.postcode_query_tip_select_province);
		}
		else {
			Intent intent = new Intent(this, QPccSingleUI.class);
			intent.putExtra("type", "cities");
			intent.putExtra("provinceCode", this.provinceCode);
			startActivityForResult(intent, 10002);
		}
	}
	
	@OnClick(id = R.id.postcode_query_arg_province)
	public void onClickProvinceArg(View source) {
		// The province picker has no parent code, so it can always be opened.
		Intent intent = new Intent(this, QPccSingleUI.class);
		intent.putExtra("type", "provinces");
		startActivityForResult(intent, 10001);
	}
	
	@OnClick(id = R.id.postcode_query_action_query)
	public void onClickQueryButton(View source) {
		// 按地址、单位查询
		if ("address".equals(queryType) || "company".equals(queryType)) {
			// Province is the only required region. City and county may still be null when passed
			// on.
			if (TextUtils.isEmpty(this.provinceCode)) {
				ToastUtil.show(this, R.string.postcode_query_tip_select_province);
			}
			else {
				// The empty check runs before trimming, so a keyword that is only spaces passes it
				// and is sent as an empty string.
				String keyword = EditTextUtil.getText(this, R.id.postcode_query_arg_addr_comp).toString();
				
				if (TextUtils.isEmpty(keyword)) {
					// The tip reuses the input hint text of the tab that is currently selected.
					int tip = ("company".equals(queryType)) ? R.string.postcode_query_input_hint_company
							: R.string.postcode_query_input_hint_address;
					ToastUtil.show(this, tip);
				}
				else {
					keyword = keyword.trim();
					
					// The network check is made only on the address/company path, before the
					// result screen is started.
					if (!NetworkUtil.isNetworkAvailable(this)) {
						ToastUtil.show(this, R.string.network_state_network_notfound);
					}
					else {
						// 发起查询
						Intent intent = new Intent(this, QPostCodeResultUI.class);
						intent.putExtra("qType", this.queryType);
						intent.putExtra("provinceCode", this.provinceCode);
						intent.putExtra("cityCode", this.cityCode);
						intent.putExtra("countyCode", this.countyCode);
						intent.putExtra("keyword", keyword);
						startActivity(intent);
					}
				}
			}
		}
		// 按邮编查询
		else if ("postcode".equals(queryType)) {
			String keyword = EditTextUtil.getText(this, R.id.postcode_query_arg_yb).toString();
			
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.show(this, R.string.postcode_query_input_hint_youbian);
			}
			else {
				keyword = keyword.trim();
				
				// Only the trimmed length is checked. For example, " 100080 " becomes "100080" and
				// passes, while "10008" is rejected.
				if (6 != keyword.length()) {
					ToastUtil.show(this, R.string.postcode_query_input_hint_youbian_err);
				}
				else {
					// A postcode search passes only the type and code, because QPostCodeResultUI
					// reads no region extras for "postcode".
					Intent intent = new Intent(this, QPostCodeResultUI.class);
					intent.putExtra("qType", this.queryType);
					intent.putExtra("keyword", keyword);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Puts the county back to the unselected state: the code becomes null and the label shows the
	 * select prompt.
	 */
	private void resetCountyArg() {
		this.countyCode = null;
		TextViewUtil.setText(this, R.id.postcode_query_arg_county_textview, R.string.postcode_query_arg_tip_select);
	}
	
	/**
	 * Clears the city and then the county, because a county depends on its city.
	 */
	private void resetCityArg() {
		this.cityCode = null;
		TextViewUtil.setText(this, R.id.postcode_query_arg_city_textview, R.string.postcode_query_arg_tip_select);
		this.resetCountyArg();
	}
}
