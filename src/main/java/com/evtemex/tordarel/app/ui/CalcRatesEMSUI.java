/*
 * Collects arguments for an EMS postage calculation in one of three tabs (internal, international
 * and hkmctw) and sends them to CalcRatesResultUI. Each tab has its own arguments object, so
 * switching tabs keeps what was already picked. calcType records the visible tab and decides which
 * object is checked and sent. Pickers are started with startActivityForResult under request codes
 * 1001 to 1009, and onActivityResult copies the returned codes and names into the matching object
 * and label. onClickCalculate validates the active tab, reads weight and insured fee from the text
 * fields, checks the network and then starts the result screen.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.android.common.view.TextViewHelper;
import com.evtemex.android.common.view.TitleBarHelper;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.model.HkmctwCalcArgs;
import com.evtemex.tordarel.app.model.InternalCalcArgs;
import com.evtemex.tordarel.app.model.InternationalCalcArgs;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

public class CalcRatesEMSUI extends BaseActivity {
	
	/**
	 * Internal tab arguments. Filled by results 1001, 1002 and 1005 and by the weight and fee
	 * inputs in onClickCalculate, then sent whole as the calculateArgs extra.
	 */
	public InternalCalcArgs internalArgs = new InternalCalcArgs();
	/**
	 * International tab arguments, filled by results 1003, 1006 and 1008 and by the international
	 * weight and fee inputs.
	 */
	public InternationalCalcArgs internationalArgs = new InternationalCalcArgs();
	/**
	 * hkmctw tab arguments, filled by results 1004, 1007 and 1009 and by the hkmctw weight and fee
	 * inputs.
	 */
	public HkmctwCalcArgs hkmctwArgs = new HkmctwCalcArgs();
	
	/**
	 * Set to internal_ems by initViews and changed only by the three tab handlers, so after
	 * onCreate it always holds one of the three listed values. onClickCalculate compares it as a
	 * string.
	 */
	public String calcType = null; // internal_ems、international_ems、hkmctw_ems
	
	private void initViews() {
		TextViewHelper.setText(this, R.id.modules_titlebar_title, R.string.postrates_category_item_emszfjs);
		TitleBarHelper.showButton(this, R.id.modules_titlebar_button_left);
		// Starts on the internal tab, so the first calculation validates and sends internalArgs.
		calcType = "internal_ems";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity.RESULT_OK is -1, so result is true only for a confirmed pick. A cancel gives
		// RESULT_CANCELED, which is 0.
		boolean result = -1 == resultCode; // 是否选择成功。
		
		// argValueN hold codes and argExtraN the matching display names. Every case reuses them.
		String argValue1 = null;
		String argValue2 = null;
		String argValue3 = null;
		
		String argExtra1 = null;
		String argExtra2 = null;
		String argExtra3 = null;
		
		// Each request code is paired with one launcher below, and that pairing fixes which object
		// and label a result writes to.
		switch(requestCode) {
		// 1001 comes from onClickInternalFromArg. Province, city and county codes and names become
		// the sender place, and the label joins the names with --, so names A, B and C show as
		// A--B--C.
		case 1001: // 国内--多选页面--寄件地
		{
			if(result) {
				argValue1 = data.getStringExtra("provinceCode");
				argExtra1 = data.getStringExtra("provinceName");
				
				argValue2 = data.getStringExtra("cityCode");
				argExtra2 = data.getStringExtra("cityName");
				
				argValue3 = data.getStringExtra("countyCode");
				argExtra3 = data.getStringExtra("countyName");
				
				internalArgs.fromProvinceCode = argValue1;
				internalArgs.fromProvinceName = argExtra1;
				
				internalArgs.fromCityCode = argValue2;
				internalArgs.fromCityName = argExtra2;
				
				internalArgs.fromCountyCode = argValue3;
				internalArgs.fromCountyName = argExtra3;
				
				TextViewHelper.setText(this, 
						R.id.postrates_calc_ems_internal_arg_fromvalue_textview, 
								argExtra1 + "--" + argExtra2 + "--" + argExtra3);
			} else {
				// A cancelled pick returns here, leaving the earlier choice and its label
				// unchanged.
				return;
			}
		}
		break;
		// 1002 comes from onClickInternalToArg and fills the receiving place with the same three
		// levels.
		case 1002: // 国内--多选页面--收件地
		{
			if(result) {
				argValue1 = data.getStringExtra("provinceCode");
				argExtra1 = data.getStringExtra("provinceName");
				
				argValue2 = data.getStringExtra("cityCode");
				argExtra2 = data.getStringExtra("cityName");
				
				argValue3 = data.getStringExtra("countyCode");
				argExtra3 = data.getStringExtra("countyName");
				
				internalArgs.toProvinceCode = argValue1;
				internalArgs.toProvinceName = argExtra1;
				
				internalArgs.toCityCode = argValue2;
				internalArgs.toCityName = argExtra2;
				
				internalArgs.toCountyCode = argValue3;
				internalArgs.toCountyName = argExtra3;
				
				TextViewHelper.setText(this, 
						R.id.postrates_calc_ems_internal_arg_tovalue_textview,
								argExtra1 + "--" + argExtra2 + "--" + argExtra3);
			} else {
				return;
			}
		}
		break;
		// 1003 stores the international sender place. onClickCalculate does not require it before
		// sending.
		case 1003: // 国际--多选页面--寄件地
		{
			if(result) {
				argValue1 = data.getStringExtra("provinceCode");
				argExtra1 = data.getStringExtra("provinceName");
				
				argValue2 = data.getStringExtra("cityCode");
				argExtra2 = data.getStringExtra("cityName");
				
				argValue3 = data.getStringExtra("countyCode");
				argExtra3 = data.getStringExtra("countyName");
				
				internationalArgs.fromProvinceCode = argValue1;
				internationalArgs.fromProvinceName = argExtra1;
				
				internationalArgs.fromCityCode = argValue2;
				internationalArgs.fromCityName = argExtra2;
				
				internationalArgs.fromCountyCode = argValue3;
				internationalArgs.fromCountyName = argExtra3;
				
				TextViewHelper.setText(this, 
						R.id.postrates_calc_ems_international_arg_fromvalue_textview, 
								argExtra1 + "--" + argExtra2 + "--" + argExtra3);
			} else {
				return;
			}
		}
		break;
		// 1004 stores the hkmctw sender place, which onClickCalculate also does not require.
		case 1004: // 港澳台--多选页面--寄件地
		{
			if(result) {
				argValue1 = data.getStringExtra("provinceCode");
				argExtra1 = data.getStringExtra("provinceName");
				
				argValue2 = data.getStringExtra("cityCode");
				argExtra2 = data.getStringExtra("cityName");
				
				argValue3 = data.getStringExtra("countyCode");
				argExtra3 = data.getStringExtra("countyName");
				
				hkmctwArgs.fromProvinceCode = argValue1;
				hkmctwArgs.fromProvinceName = argExtra1;
				
				hkmctwArgs.fromCityCode = argValue2;
				hkmctwArgs.fromCityName = argExtra2;
				
				hkmctwArgs.fromCountyCode = argValue3;
				hkmctwArgs.fromCountyName = argExtra3;
				
				TextViewHelper.setText(this, 
						R.id.postrates_calc_ems_hkmctw_arg_fromvalue_textview, 
								argExtra1 + "--" + argExtra2 + "--" + argExtra3);
			} else {
				return;
			}
		}
		break;
		// Cases 1005 to 1007 take packageTypeCode and packageTypeName from CalcRatesTypeUI. The
		// code is what validation checks, and the name is what the label shows.
		case 1005: // 国内--邮件类型
		{
			if(result) {
				argValue1 = data.getStringExtra("packageTypeCode");
				argExtra1 = data.getStringExtra("packageTypeName");
				AppLog.e(tag, "包裹类型[" + argValue1 + "], 包裹类型名称[" + argExtra1 + "]");
				internalArgs.packageTypeCode = argValue1;
				internalArgs.packageTypeName = argExtra1;
				TextViewHelper.setText(this, R.id.postrates_calc_ems_internal_arg_packagetypevalue_textview, argExtra1);
			} else {
				return;
			}
		}
		break;
		case 1006: // 国际--邮件类型
		{
			if(result) {
				argValue1 = data.getStringExtra("packageTypeCode");
				argExtra1 = data.getStringExtra("packageTypeName");
				AppLog.e(tag, "包裹类型[" + argValue1 + "], 包裹类型名称[" + argExtra1 + "]");
				internationalArgs.packageTypeCode = argValue1;
				internationalArgs.packageTypeName = argExtra1;
				TextViewHelper.setText(this, R.id.postrates_calc_ems_international_arg_packagetypevalue_textview, argExtra1);
			} else {
				return;
			}
		}
		break;
		case 1007: // 港澳台--邮件类型
		{
			if(result) {
				argValue1 = data.getStringExtra("packageTypeCode");
				argExtra1 = data.getStringExtra("packageTypeName");
				AppLog.e(tag, "包裹类型[" + argValue1 + "], 包裹类型名称[" + argExtra1 + "]");
				hkmctwArgs.packageTypeCode = argValue1;
				hkmctwArgs.packageTypeName = argExtra1;
				TextViewHelper.setText(this, R.id.postrates_calc_ems_hkmctw_arg_packagetypevalue_textview, argExtra1);
			} else {
				return;
			}
		}
		break;
		// Cases 1008 and 1009 come from QPccSingleUI and read plain code and name extras rather
		// than the three-level set.
		case 1008: // 国际--单选页面--寄达国家
		{
			if(result) {
				argValue1 = data.getStringExtra("code");
				argExtra1 = data.getStringExtra("name");
				internationalArgs.toCountryCode = argValue1;
				internationalArgs.toCountryName = argExtra1;
				
				TextViewHelper.setText(this, R.id.postrates_calc_ems_international_arg_tovalue_textview, argExtra1);	
			} else {
				return;
			}
		}
		break;
		case 1009: // 港澳台--单选页面--寄达地区
		{
			if(result) {
				argValue1 = data.getStringExtra("code");
				argExtra1 = data.getStringExtra("name");
				hkmctwArgs.toRegionCode = argValue1;
				hkmctwArgs.toRegionName = argExtra1;
				
				TextViewHelper.setText(this, R.id.postrates_calc_ems_hkmctw_arg_tovalue_textview, argExtra1);	
			} else {
				return;
			}
		}
		break;
		// Any other request code changes nothing here and goes straight to the superclass.
		default:
			break;
		}
		
		// Reached only by successful picks and unknown codes, because every failed pick returns
		// earlier.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 计算邮资
	 */
	@OnClick(R.id.postrates_calc_ems_calculate_button)
	public void onClickCalculate(View v) {
		
		// Only the active tab is validated. Each failed check shows its own toast and returns
		// before anything is stored or sent, so only the first missing item is reported.
		if("internal_ems".equals(this.calcType)) {
			
			String fromProvinceCodeValue = internalArgs.fromProvinceCode;
			String fromCityCodeValue = internalArgs.fromCityCode;
			String fromCountyCodeValue = internalArgs.fromCountyCode;
			// Internal needs all three sender levels. An empty county code fails even when
			// province and city are set.
			if(TextUtils.isEmpty(fromProvinceCodeValue) || TextUtils.isEmpty(fromCityCodeValue)
					|| TextUtils.isEmpty(fromCountyCodeValue)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailfrom);
				return;
			}
			
			String toProvinceCodeValue = internalArgs.toProvinceCode;
			String toCityCodeValue = internalArgs.toCityCode;
			String toCountyCodeValue = internalArgs.toCountyCode;
			if(TextUtils.isEmpty(toProvinceCodeValue) || TextUtils.isEmpty(toCityCodeValue)
					|| TextUtils.isEmpty(toCountyCodeValue)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailto);
				return;
			}
			
			String packageTypeValue = internalArgs.packageTypeCode; 
			// packageType holds the parsed weight, not a type. It only proves the weight text is
			// numeric.
			Double packageType = null;
			
			if(TextUtils.isEmpty(packageTypeValue)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtype);
				return;
			} 
			
			String packageWeightValue = ViewHelper.getText(this, R.id.postrates_calc_ems_internal_arg_packageweight).toString();
			
			// Empty text skips parsing and a parse error is caught, and both leave packageType
			// null. For example, " 2.5 " parses to 2.5 and passes, while "abc" or "" shows the
			// weight toast.
			if(!TextUtils.isEmpty(packageWeightValue)) {
				try {
					packageWeightValue = packageWeightValue.trim();
					packageType = Double.valueOf(packageWeightValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 重量不是数字
			if(packageType == null){
				ToastUtil.show(this, R.string.postrates_calc_input_hint_packageWeight_tip);
				return;
			}
			
			// The trimmed text, not the parsed number, is stored, so " 2.5 " is sent as "2.5".
			internalArgs.packageWeight = packageWeightValue.toString();
			
			String internalInsureFeeValue = ViewHelper.getText(this, R.id.postrates_calc_ems_internal_arg_insurefee).toString();
			// An empty fee is sent as "0"; otherwise the fee is stored trimmed.
			if(TextUtils.isEmpty(internalInsureFeeValue)) {
				internalInsureFeeValue = "0";
			}
			
			internalInsureFeeValue = internalInsureFeeValue.trim();
			internalArgs.insureFee = internalInsureFeeValue;
		} else if("international_ems".equals(this.calcType)) {
			// International requires only a destination country and a package type, then repeats
			// the weight and fee handling of the internal tab.
			if(TextUtils.isEmpty(internationalArgs.toCountryCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtoCountry);
				return;
			}
			
			if(TextUtils.isEmpty(internationalArgs.packageTypeCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtype);
				return;
			}
			
			String packageWeightValue = ViewHelper.getText(this, R.id.postrates_calc_ems_international_arg_packageweight).toString();
			
			Double packageType = null;
			if(!TextUtils.isEmpty(packageWeightValue)) {
				try {
					packageWeightValue = packageWeightValue.trim();
					packageType = Double.valueOf(packageWeightValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 重量不是数字
			if(packageType == null){
				ToastUtil.show(this, R.string.postrates_calc_input_hint_packageWeight_tip);
				return;
			}
			
			internationalArgs.packageWeight = packageWeightValue.toString();
			
			String internalInsureFeeValue = ViewHelper.getText(this, R.id.postrates_calc_ems_international_arg_insurefee).toString();
			if(TextUtils.isEmpty(internalInsureFeeValue)) {
				internalInsureFeeValue = "0";
			}
			
			internalInsureFeeValue = internalInsureFeeValue.trim();
			internationalArgs.insureFee = internalInsureFeeValue;
		} else if("hkmctw_ems".equals(this.calcType)) {
			// hkmctw requires the destination region and a package type, then the same weight and
			// fee handling.
			if(TextUtils.isEmpty(hkmctwArgs.toRegionCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtoHkmctw);
				return;
			}
			
			if(TextUtils.isEmpty(hkmctwArgs.packageTypeCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtype);
				return;
			}
			
			String packageWeightValue = ViewHelper.getText(this, R.id.postrates_calc_ems_hkmctw_arg_packageweight).toString();
			
			Double packageType = null;
			if(!TextUtils.isEmpty(packageWeightValue)) {
				try {
					packageWeightValue = packageWeightValue.trim();
					packageType = Double.valueOf(packageWeightValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 重量不是数字
			if(packageType == null){
				ToastUtil.show(this, R.string.postrates_calc_input_hint_packageWeight_tip);
				return;
			}
			
			hkmctwArgs.packageWeight = packageWeightValue;
			
			String internalInsureFeeValue = ViewHelper.getText(this, R.id.postrates_calc_ems_hkmctw_arg_insurefee).toString();
			if(TextUtils.isEmpty(internalInsureFeeValue)) {
				internalInsureFeeValue = "0";
			}
			
			internalInsureFeeValue = internalInsureFeeValue.trim();
			hkmctwArgs.insureFee = internalInsureFeeValue;
		}
		
		// Checked only after the inputs pass, so input problems are reported even when offline.
		if(!NetworkUtil.isNetworkAvailable(this)){
			ToastUtil.show(this, R.string.network_state_network_notfound);
			return;
		}
		
		// calcType travels with the arguments and names which of the three argument classes
		// calculateArgs carries. Passing them through putExtra requires each class to be
		// Serializable or Parcelable.
		Intent intent = new Intent(this, CalcRatesResultUI.class);
		intent.putExtra("calcType", this.calcType);
		
		if("internal_ems".equals(this.calcType)) {
			intent.putExtra("calculateArgs", internalArgs);
		} else if("international_ems".equals(this.calcType)) {
			intent.putExtra("calculateArgs", internationalArgs);
		} else if("hkmctw_ems".equals(this.calcType)) {
			intent.putExtra("calculateArgs", hkmctwArgs);
		}
		
		startActivity(intent);
	}

	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View v) {
		finish();
	}

	@OnClick(R.id.postrates_calc_ems_hkmctw_arg_arr)
	public void onClickHkmctwFromArg(View v) {
		// QPccMultiUI serves all three-level place picks. Only the request code, 1004 here, tells
		// onActivityResult which object receives the result.
		startActivityForResult(new Intent(this, QPccMultiUI.class), 1004);
	}
	
	/**
	 * 港澳台标签页
	 */
	@OnClick(R.id.postrates_calc_ems_category_hkmctw)
	public void onClickHkmctwNav(View v) {
		// Switching tabs hides the other two areas, shows this one and gives its title the
		// white-on-select style. Only view state and calcType change, so the hidden tabs keep
		// their picks and typed text.
		View internalArea = findViewById(R.id.postrates_calc_ems_internal_area);
		View internationalArea = findViewById(R.id.postrates_calc_ems_international_area);
		View hkmctwArea = findViewById(R.id.postrates_calc_ems_hkmctw_area);
		
		TextView internalAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_internal);
		TextView internationalAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_international);
		TextView hkmctwAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_hkmctw);
		
		internalAreaCategory.setTextColor(getResources().getColor(android.R.color.black));
		internalAreaCategory.setBackgroundResource(R.drawable.bg_lb_unselect);
		
		internationalAreaCategory.setTextColor(getResources().getColor(android.R.color.black));
		internationalAreaCategory.setBackgroundResource(R.drawable.bg_mb_unselect);
		
		hkmctwAreaCategory.setTextColor(getResources().getColor(android.R.color.white));
		hkmctwAreaCategory.setBackgroundResource(R.drawable.bg_rb_select);
		
		internalArea.setVisibility(View.GONE);
		internationalArea.setVisibility(View.GONE);
		hkmctwArea.setVisibility(View.VISIBLE);
		
		// Decides which branch onClickCalculate validates and which object it sends next.
		this.calcType = "hkmctw_ems";
	}

	@OnClick(R.id.postrates_calc_ems_hkmctw_arg_packagetype)
	public void onClickHkmctwPackType(View v) {
		Intent i = new Intent(this, CalcRatesTypeUI.class);
		// classType names the tab; the reply returns under 1007 with packageTypeCode and
		// packageTypeName.
		i.putExtra("classType", "hk_mc_tw_ems");
		startActivityForResult(i, 1007);
	}
	
	@OnClick(R.id.postrates_calc_ems_hkmctw_arg_place)
	public void onClickHkmctwToArg(View v) {
		Intent i = new Intent(this, QPccSingleUI.class);
		// type hkmctw; the reply returns under 1009 with code and name extras.
		i.putExtra("type", "hkmctw");
		startActivityForResult(i, 1009);
	}

	@OnClick(R.id.postrates_calc_ems_internal_arg_arr)
	public void onClickInternalFromArg(View v) {
		// Sender place for the internal tab; the reply returns under 1001.
		startActivityForResult(new Intent(this, QPccMultiUI.class), 1001);
	}
	
	/**
	 * 国内标签页
	 */
	@OnClick(R.id.postrates_calc_ems_category_internal)
	public void onClickInternalNav(View v) {
		// Same switch as onClickHkmctwNav, with the internal tab selected and the other two reset.
		View internalArea = findViewById(R.id.postrates_calc_ems_internal_area);
		View internationalArea = findViewById(R.id.postrates_calc_ems_international_area);
		View hkmctwArea = findViewById(R.id.postrates_calc_ems_hkmctw_area);
		
		TextView internalAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_internal);
		TextView internationalAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_international);
		TextView hkmctwAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_hkmctw);
		
		internalAreaCategory.setTextColor(getResources().getColor(android.R.color.white));
		internalAreaCategory.setBackgroundResource(R.drawable.bg_lb_select);
		
		internationalAreaCategory.setTextColor(getResources().getColor(android.R.color.black));
		internationalAreaCategory.setBackgroundResource(R.drawable.bg_mb_unselect);
		
		hkmctwAreaCategory.setTextColor(getResources().getColor(android.R.color.black));
		hkmctwAreaCategory.setBackgroundResource(R.drawable.bg_rb_unselect);
		
		internalArea.setVisibility(View.VISIBLE);
		internationalArea.setVisibility(View.GONE);
		hkmctwArea.setVisibility(View.GONE);
		
		this.calcType = "internal_ems";
	}
	
	@OnClick(R.id.postrates_calc_ems_internal_arg_packagetype)
	public void onClickInternalPackType(View v) {
		Intent i = new Intent(this, CalcRatesTypeUI.class);
		i.putExtra("classType", "internal_ems");
		startActivityForResult(i, 1005);
	}

	@OnClick(R.id.postrates_calc_ems_internal_arg_place)
	public void onClickInternalToArg(View v) {
		// Receiving place for the internal tab; the reply returns under 1002.
		startActivityForResult(new Intent(this, QPccMultiUI.class), 1002);
	}
	
	@OnClick(R.id.postrates_calc_ems_international_arg_arr)
	public void onClickInternationalFromArg(View v) {
		// Sender place for the international tab; the reply returns under 1003.
		startActivityForResult(new Intent(this, QPccMultiUI.class), 1003);
	}

	/**
	 * 国际标签页
	 */
	@OnClick(R.id.postrates_calc_ems_category_international)
	public void onClickInternationalNav(View v) {
		// Same switch as onClickHkmctwNav, with the international tab selected.
		View internalArea = findViewById(R.id.postrates_calc_ems_internal_area);
		View internationalArea = findViewById(R.id.postrates_calc_ems_international_area);
		View hkmctwArea = findViewById(R.id.postrates_calc_ems_hkmctw_area);
		
		TextView internalAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_internal);
		TextView internationalAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_international);
		TextView hkmctwAreaCategory = (TextView)findViewById(R.id.postrates_calc_ems_category_hkmctw);
		
		internalAreaCategory.setTextColor(getResources().getColor(android.R.color.black));
		internalAreaCategory.setBackgroundResource(R.drawable.bg_lb_unselect);
		
		internationalAreaCategory.setTextColor(getResources().getColor(android.R.color.white));
		internationalAreaCategory.setBackgroundResource(R.drawable.bg_mb_select);
		
		hkmctwAreaCategory.setTextColor(getResources().getColor(android.R.color.black));
		hkmctwAreaCategory.setBackgroundResource(R.drawable.bg_rb_unselect);
		
		internalArea.setVisibility(View.GONE);
		internationalArea.setVisibility(View.VISIBLE);
		hkmctwArea.setVisibility(View.GONE);
		
		this.calcType = "international_ems";
	}

	@OnClick(R.id.postrates_calc_ems_international_arg_type)
	public void onClickInternationalPackTypeArg(View v) {
		Intent i = new Intent(this, CalcRatesTypeUI.class);
		// classType names the international tab; the reply returns under 1006.
		i.putExtra("classType", "international_ems");
		startActivityForResult(i, 1006);
	}

	@OnClick(R.id.postrates_calc_ems_international_arg_place)
	public void onClickInternationalToArg(View v) {
		Intent i = new Intent(this, QPccSingleUI.class);
		// type countries; the reply returns under 1008 with code and name extras.
		i.putExtra("type", "countries");
		startActivityForResult(i, 1008);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posttariff_ems);
		ViewInjector.inject(this);
		// Runs after injection and sets calcType to internal_ems before any click can reach
		// onClickCalculate.
		initViews();
	}
}
