/*
 * Collects the inputs for a postage rate calculation on three tabs (internal, international,
 * hkmctw) and, once they pass checks, opens CalcRatesResultUI with one argument object. calcType
 * records the selected tab and decides which of the three args objects is checked and sent. Each
 * picker button starts another activity under its own request code, and onActivityResult writes
 * the returned codes and names into the matching args object and label. For the international tab
 * the weight limit comes from a web service through ServiceClient and CalcRatesResponseCallback.
 * applyMaxWeight copies maxWeight into internationalArgs, and the calculate button refuses that
 * tab until the limit is set.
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
import com.evtemex.android.common.view.TextViewUtil;
import com.evtemex.android.common.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.model.HkmctwGeijiArgs;
import com.evtemex.tordarel.app.model.InternalGeijiArgs;
import com.evtemex.tordarel.app.model.InternationalGeijiArgs;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.evtemex.tordarel.app.webservice.client.ResponseCallback;
import com.evtemex.tordarel.app.webservice.client.ServiceClient;
import com.evtemex.tordarel.app.webservice.client.ServiceRequest;
import com.talvilix.tordarel.android.R;

public class CalcRatesUI extends BaseActivity {
	
	/**
	 * Only "internal_geiji", "international_geiji" and "hkmctw_geiji" are assigned here: initView
	 * sets the first, and the tab handlers switch it. onClickCalcButton compares it with equals to
	 * pick its branch.
	 */
	public String calcType;
	/**
	 * These args objects live as long as the activity, so a value picked on one tab is kept when
	 * the user switches tabs and back.
	 */
	public InternalGeijiArgs internalArgs = new InternalGeijiArgs();
	public InternationalGeijiArgs internationalArgs = new InternationalGeijiArgs();
	public HkmctwGeijiArgs hkmctwArgs = new HkmctwGeijiArgs();
	/**
	 * Limit for the international tab. requestWeightLimit sets it to null before each request, and
	 * applyMaxWeight reads null as a failed fetch.
	 */
	public Double maxWeight;
	/**
	 * At most one limit request is tracked. A new request cancels the previous one, and onDestroy
	 * cancels whatever is left.
	 */
	private ServiceClient pendingRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.posttariff);
		// Called after setContentView, since the @OnClick ids name views in this layout.
		ViewInjector.inject(this);
		initView();
	}
	
	private void initView() {
		ViewVisibility.show(this, R.id.modules_titlebar_button_left);
		TextViewUtil.setTextRes(this, R.id.modules_titlebar_title, R.string.postrates_category_item_bgzfjs);
		// Matches the default tab, so the calculate button checks internalArgs until another tab
		// is chosen.
		calcType = "internal_geiji";
		updateWeightLimitText();
	}
	
	
	/**
	 * 显示加载中图标
	 */
	public void showLoading() {
		ViewVisibility.show(this, R.id.postrates_calc_international_packageWeight_limit_loadingbar);
		ViewVisibility.hide(this,R.id.postrates_calc_international_packageWeight_limit);
	}
	

	/**
	 * 隐藏加载中图标
	 */
	public void hideLoading() {
		ViewVisibility.hide(this,R.id.postrates_calc_international_packageWeight_limit_loadingbar);
		ViewVisibility.show(this, R.id.postrates_calc_international_packageWeight_limit);
	}


	/**
	 * 更新重量限制标签.
	 */
	private void updateWeightLimitText() {
		String text = getString(R.string.postrates_calc_packageWeightLimit);
		String internalMax = InternalGeijiArgs.MAX_WEIGHT.toString();
		String hkmctwMax = HkmctwGeijiArgs.MAX_WEIGHT.toString();
		// String.replace swaps every "*" in the template for the limit's toString text, giving one
		// label per tab that has a fixed limit.
		String internalResultText = text.replace("*", internalMax);
		String hkmctwResultText = text.replace("*", hkmctwMax);
		TextViewUtil.setText(this, R.id.postrates_calc_internal_packageWeightLimit, internalResultText);
		TextViewUtil.setText(this, R.id.postrates_calc_hkmctw_packageWeightLimit, hkmctwResultText);
		// The international label keeps the raw template, "*" included, because its limit is only
		// known after a fetch.
		TextViewUtil.setText(this, R.id.postrates_calc_international_packageWeight_limit, text);
	}
	
	/**
	 * 请求国际特快产品的限制重量.
	 */
	private void requestWeightLimit() {
		if(NetworkUtil.isNetworkAvailable(this)) {
			// Resets the label to the template, dropping any number shown for the previous country
			// or package type.
			TextViewUtil.setTextRes(this, R.id.postrates_calc_international_packageWeight_limit,R.string.postrates_calc_packageWeightLimit); 

			// Cancels the older request, so only the newest country and package type pair has a
			// request in flight.
			if(pendingRequest != null) {
				pendingRequest.cancel();
				pendingRequest = null;
			}
			// Both copies are cleared, so onClickCalcButton blocks the international tab until a
			// new limit is applied.
			maxWeight = null;
			internationalArgs.maxWeight = null;
			// Reads countryCode and packageTypeCode as they stand now, so callers set them before
			// calling this.
			ServiceRequest request = RequestFactory.createMaxWeightRequest(internationalArgs.countryCode, internationalArgs.packageTypeCode);
			pendingRequest = new ServiceClient(context, "http://api.postal-service.example:9999/ms/services");
			pendingRequest.execute(request,responseCallback);
			// The spinner takes the label's place until hideLoading swaps them back.
			showLoading();
		} else {
			ToastUtil.show(this, R.string.network_state_network_notfound);
		}
	}
	
	/**
	 * Copies the fetched limit into internationalArgs. onClickCalcButton refuses an international
	 * calculation while internationalArgs.maxWeight is null. A null maxWeight here only shows a
	 * failure toast; the limit stays unset, as requestWeightLimit cleared it. The value is joined
	 * by string concatenation, so 30.0 is shown as "30.0".
	 */
	public void applyMaxWeight() {
		if(maxWeight == null) {
			ToastUtil.show(this, R.string.postrates_calc_packageWeight_get_failed);
			return;
		}
		internationalArgs.maxWeight = maxWeight;
		TextViewUtil.setText(this,R.id.postrates_calc_international_packageWeight_limit,
				getString(R.string.postrates_calc_packageWeightLimit).replace("*", internationalArgs.maxWeight+""));
	}
	
	/**
	 * One callback is built at construction with this activity and is reused for every limit
	 * request.
	 */
	private ResponseCallback responseCallback = new CalcRatesResponseCallback(this);

	
	@Override
	protected void onDestroy() {
		if(pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 切换到国邮国际件.
	 */
	@OnClick(R.id.postrates_calc_category_international)
	public void onClickTabInternational(View v) {
		TextView internal = (TextView)findViewById(R.id.postrates_calc_category_internal);
		TextView international = (TextView)findViewById(R.id.postrates_calc_category_international);
		TextView hkmctw = (TextView)findViewById(R.id.postrates_calc_category_hkmctw);
		// Only the selected tab gets white text and a _select background. The lb, mb and rb
		// drawables stay tied to the left, middle and right tabs.
		internal.setTextColor(getResources().getColor(android.R.color.black));
		internal.setBackgroundResource(R.drawable.bg_lb_unselect);
		international.setTextColor(getResources().getColor(android.R.color.white));
		international.setBackgroundResource(R.drawable.bg_mb_select);
		hkmctw.setTextColor(getResources().getColor(android.R.color.black));
		hkmctw.setBackgroundResource(R.drawable.bg_rb_unselect);
		// Shows just this tab's input area; the other two are hidden but keep their entered
		// values.
		ViewVisibility.show(this, R.id.postrates_calc_international_area);
		ViewVisibility.hide(this, R.id.postrates_calc_internal_area);
		ViewVisibility.hide(this, R.id.postrates_calc_hkmctw_area);
		// From now on the calculate button checks and sends internationalArgs.
		this.calcType = "international_geiji";
	}
	
	
	/**
	 * 切换到国邮国内件.
	 */
	@OnClick(R.id.postrates_calc_category_internal)
	public void onClickTabInternal(View v) {
		TextView internal = (TextView)findViewById(R.id.postrates_calc_category_internal);
		TextView international = (TextView)findViewById(R.id.postrates_calc_category_international);
		TextView hkmctw = (TextView)findViewById(R.id.postrates_calc_category_hkmctw);
		internal.setTextColor(getResources().getColor(android.R.color.white));
		internal.setBackgroundResource(R.drawable.bg_lb_select);
		international.setTextColor(getResources().getColor(android.R.color.black));
		international.setBackgroundResource(R.drawable.bg_mb_unselect);
		hkmctw.setTextColor(getResources().getColor(android.R.color.black));
		hkmctw.setBackgroundResource(R.drawable.bg_rb_unselect);
		ViewVisibility.show(this, R.id.postrates_calc_internal_area);
		ViewVisibility.hide(this, R.id.postrates_calc_international_area);
		ViewVisibility.hide(this, R.id.postrates_calc_hkmctw_area);
		// From now on the calculate button checks and sends internalArgs.
		this.calcType = "internal_geiji";
	}
	
	
	/**
	 * 切换到国邮港澳台件.
	 */
	@OnClick(R.id.postrates_calc_category_hkmctw)
	public void onClickTabHKMCTW(View v) {
		TextView internal = (TextView)findViewById(R.id.postrates_calc_category_internal);
		TextView international = (TextView)findViewById(R.id.postrates_calc_category_international);
		TextView hkmctw = (TextView)findViewById(R.id.postrates_calc_category_hkmctw);
		internal.setTextColor(getResources().getColor(android.R.color.black));
		internal.setBackgroundResource(R.drawable.bg_lb_unselect);
		international.setTextColor(getResources().getColor(android.R.color.black));
		international.setBackgroundResource(R.drawable.bg_mb_unselect);
		hkmctw.setTextColor(getResources().getColor(android.R.color.white));
		hkmctw.setBackgroundResource(R.drawable.bg_rb_select);
		ViewVisibility.show(this, R.id.postrates_calc_hkmctw_area);
		ViewVisibility.hide(this, R.id.postrates_calc_international_area);
		ViewVisibility.hide(this, R.id.postrates_calc_internal_area);
		// From now on the calculate button checks and sends hkmctwArgs.
		this.calcType = "hkmctw_geiji";
	}
	
	
	/**
	 * 选择国邮国内件的邮寄始发地.
	 */
	@OnClick(R.id.postrates_calc_internal_arg_from)
	public void onClickInternalArgForm(View v) {
		Intent intent = new Intent(this, QPccMultiUI.class);
		// Origin and destination open the same QPccMultiUI. Only the request code, 2001 here and
		// 2002 for the destination, tells onActivityResult which end to fill.
		startActivityForResult(intent, 2001);
	}
	
	
	/**
	 * 选择国邮国内件的邮寄目的地.
	 */
	@OnClick(R.id.postrates_calc_internal_arg_to)
	public void onClickInternalArgTo(View v) {
		Intent intent = new Intent(this, QPccMultiUI.class);
		startActivityForResult(intent, 2002);
	}
	
	
	
	/**
	 * 选择国邮国内件的快件类型.
	 */
	@OnClick(R.id.postrates_calc_internal_arg_packtype)
	public void onClickInternalArgPackType(View v) {
		// 这是应该调用获取快件类型的界面
		Intent intent = new Intent(this, CalcRatesTypeUI.class);
		// The classType extra differs per tab ("internal", "international", "hk_mc_tw"), and the
		// result comes back under 2003, 2004 or 2005.
		intent.putExtra("classType", "internal");
		startActivityForResult(intent, 2003);
	}
	
	
	/**
	 * 选择国际特快的快件类型.
	 */
	@OnClick(R.id.postrates_calc_international_arg_packtype)
	public void onClickInternationalPackType(View v) {
		Intent intent = new Intent(this, CalcRatesTypeUI.class);
		intent.putExtra("classType", "international");
		startActivityForResult(intent, 2004);
	}
	
	
	/**
	 * 选择港澳台地区快件类型.
	 */
	@OnClick(R.id.postrates_calc_hkmctw_arg_packtype)
	public void onClickHKMCTWPackageType(View v) {
		Intent intent = new Intent(this, CalcRatesTypeUI.class);
		intent.putExtra("classType", "hk_mc_tw");
		startActivityForResult(intent, 2005);
	}

	
	
	/**
	 * 选择国际特快的邮寄目的国家.
	 */
	@OnClick(R.id.postrates_calc_international_arg_to)
	public void onClickInternationalArgTo(View v) {
		Intent intent = new Intent(this, QPccSingleUI.class);
		// The type extra picks the list shown. Case 2006 reads the reply from the "code" and
		// "name" extras.
		intent.putExtra("type", "countries");
		startActivityForResult(intent, 2006);
	}
	
	
	/**
	 * 选择港澳台地区的邮寄目的地，它的值就是运邮费率的"寄达地区代码".
	 */
	@OnClick(R.id.postrates_calc_hkmctw_arg_to)
	public void onClickToHKMCTW(View v) {
		Intent intent = new Intent(this, QPccSingleUI.class);
		intent.putExtra("type", "hkmctw");
		startActivityForResult(intent, 2007);
	}
	
	
	
	/**
	 * 国际特快产品获取限制重量.
	 */
	@OnClick(R.id.postrates_calc_international_packageWeight_limit_refresh)
	public void onClickInternationalGetMaxWeight(View v) {
		// Both codes are needed, because requestWeightLimit builds its request from them.
		if(TextUtils.isEmpty(internationalArgs.packageTypeCode) || TextUtils.isEmpty(internationalArgs.countryCode)) {
			ToastUtil.show(this, R.string.postrates_calc_packageWeight_get_argerror);
			return;
		}
		if(NetworkUtil.isNetworkAvailable(this)) {
			// Any exception from starting the request is printed and not rethrown.
			try{this.requestWeightLimit();}catch(Exception e) {e.printStackTrace();}
		} else {
			ToastUtil.show(this, R.string.network_state_network_notfound);
		}
	}
	
	/**
	 * 计算快递费用.
	 */
	@OnClick(R.id.postrates_calc_button_calc)
	public void onClickCalcButton(View v) {
		// Shared by the internal and international branches; the hkmctw branch parses into its own
		// local.
		Double packageWeight = null;
		
		// In each branch the checks run in a set order (places, package type, weight, limit). The
		// first failure shows a toast and returns, and nothing is sent.
		if("internal_geiji".equals(calcType)) {
			String fromProvinceCode = internalArgs.fromProvinceCode;
			String fromCityCode = internalArgs.fromCityCode;
			String fromCountyCode = internalArgs.fromCountyCode;
			if(TextUtils.isEmpty(fromProvinceCode) || TextUtils.isEmpty(fromCityCode) 
													|| TextUtils.isEmpty(fromCountyCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailfrom);
				return;
			}

			String toProvinceCode = internalArgs.toProvinceCode;
			String toCityCode = internalArgs.toCityCode;
			String toCountyCode = internalArgs.toCountyCode;
			if(TextUtils.isEmpty(toProvinceCode) || TextUtils.isEmpty(toCityCode) 
													|| TextUtils.isEmpty(toCountyCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailto);
				return;
			}

			if(TextUtils.isEmpty(internalArgs.packageTypeCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtype);
				return;
			}
			
			String packageWeightText = ((EditText)this.findViewById(R.id.postrates_calc_internal_arg_packageweight)).getText().toString();

			// Empty text leaves packageWeight null. Text that is not a number, such as "abc",
			// throws and is caught, also leaving it null. Both lead to the same toast. " 2.5 " is
			// trimmed and parsed to 2.5.
			if(!TextUtils.isEmpty(packageWeightText)) {
				try{
					packageWeightText = packageWeightText.trim();
					packageWeight = Double.valueOf(packageWeightText);
					
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if(packageWeight == null) {
				ToastUtil.show(this, R.string.postrates_calc_input_hint_packageWeight_tip);
				return;
			}
			
			// Only a weight strictly above the limit is refused; a weight equal to MAX_WEIGHT
			// passes.
			if(packageWeight > InternalGeijiArgs.MAX_WEIGHT) {
				ToastUtil.show(this, R.string.postrates_calc_tip_overmaxweight);
				return;
			}
			
			// Stores the trimmed text, not the parsed Double, so an input of "2.50" is sent as
			// "2.50".
			internalArgs.packageWeight = packageWeightText;
			
			String insuranceFeeText = ((EditText)this.findViewById(R.id.postrates_calc_internal_arg_insurefee)).getText().toString();
			// An empty insurance field is sent as "0". Any other text is passed on without
			// parsing.
			String insuranceFee = TextUtils.isEmpty(insuranceFeeText)?"0":insuranceFeeText;
			internalArgs.insureFee = insuranceFee;
			
		}else if("international_geiji".equals(calcType)) {
			if(TextUtils.isEmpty(internationalArgs.countryCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtoCountry);
				return;
			}
			
			if(TextUtils.isEmpty(internationalArgs.packageTypeCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtype);
				return;
			}
			
			String packageWeightText = ((EditText)this.findViewById(R.id.postrates_calc_international_arg_packageweight)).getText().toString();

			if(!TextUtils.isEmpty(packageWeightText)) {
				try{
					packageWeightText = packageWeightText.trim();
					packageWeight = Double.valueOf(packageWeightText);
					
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			if(packageWeight == null) {
				ToastUtil.show(this, R.string.postrates_calc_input_hint_packageWeight_tip);
				return;
			}
			
			// Null while no fetch has succeeded, while a request is pending, or after a failed
			// fetch, so the user must refresh or reselect first.
			if(internationalArgs.maxWeight == null) {
				ToastUtil.show(this, R.string.postrates_calc_loading_packagemaxweight_tip);
				return;
			}
			
			// Compared against the fetched limit for this country and package type, not a fixed
			// constant.
			if(packageWeight > internationalArgs.maxWeight) {
				ToastUtil.show(this, R.string.postrates_calc_tip_overmaxweight);
				return;
			}
			
			internationalArgs.packageWeight = packageWeightText;
			
		}else if("hkmctw_geiji".equals(calcType)) {
			if(TextUtils.isEmpty(hkmctwArgs.areaCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtoHkmctw);
				return;
			}
			
			if(TextUtils.isEmpty(hkmctwArgs.packageTypeCode)) {
				ToastUtil.show(this, R.string.postrates_calc_tip_select_mailtype);
				return;
			}
			
			String packageWeightText = ((EditText)this.findViewById(R.id.postrates_calc_hkmctw_arg_packageweight)).getText().toString();
			Double pkgweight = null;
			if(!TextUtils.isEmpty(packageWeightText)) {
				try{
					packageWeightText = packageWeightText.trim();
					pkgweight = Double.valueOf(packageWeightText);
					
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			if(pkgweight == null) {
				ToastUtil.show(this, R.string.postrates_calc_input_hint_packageWeight_tip);
				return;
			}
			
			if(pkgweight > HkmctwGeijiArgs.MAX_WEIGHT) {
				ToastUtil.show(this, R.string.postrates_calc_tip_overmaxweight);
				return;
			}
			
			hkmctwArgs.packageWeight = packageWeightText;
		}
		
		// The network check comes after validation, so the args objects already hold the new
		// weight even when nothing is sent.
		if(!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, R.string.network_state_network_notfound);
		}else {
			Intent intent = new Intent(this, CalcRatesResultUI.class);
			intent.putExtra("calcType", calcType);
			// calcType picks which args object travels as "calculateArgs"; CalcRatesResultUI also
			// gets calcType to know how to read it.
			if("internal_geiji".equals(calcType)) {
				intent.putExtra("calculateArgs", internalArgs);
			}else if("international_geiji".equals(calcType)) {
				intent.putExtra("calculateArgs", internationalArgs);
			}else if("hkmctw_geiji".equals(calcType)) {
				intent.putExtra("calculateArgs", hkmctwArgs);
			}
			
			startActivity(intent);
		}
	}
	
	
	
	
	/**
	 * 点击返回.
	 */
	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGoback(View v) {
		this.finish();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug(TAG,"requestCode["+requestCode+"], resultCode["+resultCode+"]");
		String _code;
		String _name;
		// Every case acts only on RESULT_OK. Any other result returns early and skips
		// super.onActivityResult.
		switch(requestCode) {
		case 2001:
			if(Activity.RESULT_OK == resultCode) {
				String provinceCode = data.getStringExtra("provinceCode");
				String provinceName = data.getStringExtra("provinceName");
				String cityCode = data.getStringExtra("cityCode");
				String cityName = data.getStringExtra("cityName");
				String countyCode = data.getStringExtra("countyCode");
				String countyName = data.getStringExtra("countyName");
				
				internalArgs.fromProvinceCode = provinceCode;
				internalArgs.fromProvinceName = provinceName;
				internalArgs.fromCityCode = cityCode;
				internalArgs.fromCityName = cityName;
				
				internalArgs.fromCountyCode = countyCode;
				internalArgs.fromCountyName = countyName;
				// Names are joined with "--", so province A, city B and county C show as
				// "A--B--C".
				TextViewUtil.setText(this, R.id.postrates_calc_internal_arg_fromvalue_textview
						, provinceName + "--"+cityName +"--"+countyName);
			} else {
				return;
			}
			break;

		case 2002:
			if(Activity.RESULT_OK == resultCode) {
				String provinceCode = data.getStringExtra("provinceCode");
				String provinceName = data.getStringExtra("provinceName");
				String cityCode = data.getStringExtra("cityCode");
				String cityName = data.getStringExtra("cityName");
				String countyCode = data.getStringExtra("countyCode");
				String countyName = data.getStringExtra("countyName");

				internalArgs.toProvinceCode = provinceCode;
				internalArgs.toProvinceName = provinceName;
				
				internalArgs.toCityCode = cityCode;
				internalArgs.toCityName = cityName;
				
				internalArgs.toCountyCode = countyCode;
				internalArgs.toCountyName = countyName;
				
				TextViewUtil.setText(this, R.id.postrates_calc_internal_arg_tovalue_textview, provinceName + "--"+cityName +"--"+countyName);

			} else {
				return;
			}
			break;

		case 2003:
			if(Activity.RESULT_OK == resultCode) {
				_code = data.getStringExtra("packageTypeCode");
				_name = data.getStringExtra("packageTypeName");
				internalArgs.packageTypeCode = _code;
				internalArgs.packageTypeName = _name;
				TextViewUtil.setText(this, R.id.postrates_calc_internal_arg_packagetypevalue_textview, _name);
				
			} else {
				return;
			}
			break;

			
			
		case 2004:
			if(Activity.RESULT_OK == resultCode) {
				_code = data.getStringExtra("packageTypeCode");
				_name = data.getStringExtra("packageTypeName");
				
				// Refetches the limit only when the package type really changes and a country is
				// already chosen. The fields are set before requestWeightLimit because it reads
				// them. Picking the same type again sends no request and keeps the current limit.
				if(!_code.equals(internationalArgs.packageTypeCode) && !TextUtils.isEmpty(internationalArgs.countryCode)) {
					internationalArgs.packageTypeCode = _code;
					internationalArgs.packageTypeName = _name;
					
					// 因为快递类型改变了，需要重新获取产品限制重量.
					requestWeightLimit();
				}
				
				
				// Also covers the paths that skip the fetch: the same type picked again, or no
				// country chosen yet.
				internationalArgs.packageTypeCode = _code;
				internationalArgs.packageTypeName = _name;
				
				TextViewUtil.setText(this, R.id.postrates_calc_international_arg_packagetypevalue_textview, _name);
			} else {
				return;
			}
			
			break;

		case 2005:
			if(Activity.RESULT_OK == resultCode) {
				_code = data.getStringExtra("packageTypeCode");
				_name = data.getStringExtra("packageTypeName");
				
				hkmctwArgs.packageTypeCode = _code;
				hkmctwArgs.packageTypeName = _name;

				TextViewUtil.setText(this, R.id.postrates_calc_hkmctw_arg_packagetypevalue_textview,_name);
			} else {
				return;
			}
			break;

			
		case 2006:
			if(Activity.RESULT_OK == resultCode) {
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				
				AppLog.debug(TAG, "寄达国家代码[" + code + "], 寄达国家名称[" + name + "]");
				
				// Mirrors case 2004: a new country with a package type already chosen triggers a
				// refetch; otherwise only the fields and label change.
				if(!code.equals(internationalArgs.countryCode) && !TextUtils.isEmpty(internationalArgs.packageTypeCode)) {
					internationalArgs.countryCode = code;
					internationalArgs.countryName = name;
					
					requestWeightLimit();
				}
				
				internationalArgs.countryCode = code;
				internationalArgs.countryName = name;
				TextViewUtil.setText(this, R.id.postrates_calc_international_arg_tovalue_textview, name);
				
			} else {
				return;
			}
			break;
			
		case 2007:
			if(Activity.RESULT_OK == resultCode) {
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				
				// The hkmctw tab has no limit fetch; its weight is checked against the fixed
				// HkmctwGeijiArgs.MAX_WEIGHT.
				hkmctwArgs.areaCode = code;
				hkmctwArgs.areaName = name;
				
				AppLog.debug(TAG, "寄达地区代码[" + code + "], 寄达地区名称[" + name + "]");
				
				TextViewUtil.setText(this, R.id.postrates_calc_hkmctw_arg_tovalue_textview, name);
			} else {
				return;
			}
			break;
		}
		// Only reached through a break, that is, after a RESULT_OK result for one of the seven
		// request codes or for any other request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
