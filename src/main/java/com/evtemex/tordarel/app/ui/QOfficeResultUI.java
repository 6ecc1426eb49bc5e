/*
 * Runs an office search from the criteria in the intent and lists the results in batches.
 * initViews stores the criteria and calls loadOffices, which sends a request through ServiceClient
 * with requestListener as its callback and shows a cancellable loading tip. showOffices builds
 * officeItems, the SimpleAdapter and a "load more" footer while loadedCount is below totalCount.
 * appendOffices adds later rows to that same list and adapter, so it depends on showOffices having
 * run first. showNoResult replaces the list with a message view.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextHelper;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.model.OfficeTypes;
import com.evtemex.tordarel.app.model.PostOffice;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.service.client.ResponseCallback;
import com.evtemex.tordarel.app.service.client.ServiceClient;
import com.evtemex.tordarel.app.service.client.ServiceRequest;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询结果页
 */
public class QOfficeResultUI extends BaseActivity {
	private String branchTypes;
	private String provinceCode;
	private String cityCode;
	private String countyCode;
	private String officeName;

	// 控制列表是否显示加载更多
	int totalCount; // 从服务端获取的数据总数
	/**
	 * Grows by the size of each non-empty batch and is passed into every new request from
	 * loadOffices.
	 */
	int loadedCount = 0; // 已加载条目数

	private SimpleAdapter adapter; // 实现加载更多
	/**
	 * Raw list of row maps that backs the adapter; showOffices replaces it, and appendOffices adds
	 * to it and then notifies the adapter.
	 */
	ArrayList officeItems; // 全局的列表数据

	// 布局元素
	private ListView listView = null;
	private View footerView = null; // 加载更多的item

	// 请求服务后的回调对象
	private ResponseCallback requestListener = new ResultCallback(this);

	// /////////////////////////////////////////////////////////////////
	// ////////////// 异常及无数据统一显示
	// ////////////////////////////////////////////////////////////////

	void showNoResult(String message) {
		// 1、隐藏前一次结果
		ViewHelper.hide(this, R.id.postoffice_query_result_listview);

		// 2、显示统一异常/无结果提示
		TextHelper.setText(this, R.id.modules_commons_result_no_result_text, message);
		ViewHelper.show(this, R.id.modules_result_no_result);

	}

	private void showNoResultById(int resId) {
		showNoResult(getString(resId));
	}

	// /////////////////////////////////////////////////////////////////
	// /////////////////// UI Initializations
	// /////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postoffice_result);
		ViewInjector.inject(this);

		initViews();
	}

	private void initViews() {
		// 1、初始化标题栏
		TextHelper.setText(this, R.id.modules_titlebar_title, R.string.postoffice_query_result_title);
		ViewHelper.show(this, R.id.modules_titlebar_button_left);

		// 2、获取查询条件（参照查询页传进来的参数）
		Intent intent = getIntent();
		this.branchTypes = intent.getStringExtra("branchTypes"); // 营业网点类型
		this.provinceCode = intent.getStringExtra("provinceCode");
		this.cityCode = intent.getStringExtra("cityCode");
		this.countyCode = intent.getStringExtra("countyCode");
		this.officeName = intent.getStringExtra("officeName");
		AppLog.log(tag, "provinceCode[" + provinceCode + "], cityCode[" + cityCode + "], countyCode[" + countyCode + "], officeName[" + officeName + "]");

		// 3、加载数据
		loadOffices();
	}

	final void loadOffices() {
		// Passes loadedCount and 20 together with the stored criteria, so a call made after a
		// batch arrives carries the updated count.
		ServiceRequest request = RequestFactory.createOfficeQuery(loadedCount, 20, provinceCode, cityCode, countyCode, officeName, branchTypes); // 1、创建请求对象
		ServiceClient sClient = new ServiceClient(context, "http://app.service.example:9999/ms/services"); // 2、发送前准备工作
		sClient.send(request, requestListener); // 3、加载数据

		// 4、加载中提示（取消加载）
		showLoading(R.string.modules_commons_tip_loading, tag, new OfficeLoadingListener(this, sClient));
	}

	// /////////////////////////////////////////////////////////////////
	// /////////////////// Async Service Requests & Data Bindings
	// /////////////////////////////////////////////////////////////////

	/**
	 * 追加加载到的数据（使用已有的adapter）
	 * 
	 * @param objects 网点列表
	 */

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void appendOffices(List objects) {
		if (objects == null || objects.isEmpty()) {
			return;
		}

		// 1、更新当前已加载到多少行（对返回的结果进行统计）
		this.loadedCount += objects.size();

		// 2、封装为前台绑定数据，并添加到参数中
		for (int i = 0; i < objects.size(); i++) {
			PostOffice o = (PostOffice) objects.get(i);
			HashMap mObj = new HashMap();
			// These keys have to match the adapter's from array in showOffices. officeCode and
			// officeType are stored too but are not in that array, so they stay in the row without
			// being bound to any view.
			mObj.put("2131428428", o.name); // listview-- 网点名称
			mObj.put("2131428430", o.address); // listview-- 网点地址
			mObj.put("2131428429", OfficeTypes.getName(o.type)); // listview-- 网点属性
			mObj.put("officeCode", o.code); // listview -- 网点编码(根据网点编码从地图获取经纬度信息，显示到地图)
			mObj.put("officeType" ,o.type);
			// Chooses the icon by type: "03" gets the EMS icon, "04" the stamp icon and "02"
			// office_g. Anything else, including "01" or null, gets office_y.
			mObj.put("2131428427", "03".equals(o.type) ? R.drawable.ems_office_icon : "04".equals(o.type) ? R.drawable.stamp_collec_icon : "02".equals(o.type) ? R.drawable.office_g_icon : R.drawable.office_y_icon);
			officeItems.add(mObj);
		}

		// 3、如果已经加载完毕，隐藏加载更多
		if (this.loadedCount >= this.totalCount) {
			// Once loadedCount reaches or passes totalCount the footer is removed, so it can no
			// longer trigger another load.
			this.listView.removeFooterView(this.footerView);
		}

		// 4、刷新界面
		adapter.notifyDataSetChanged(); // 重新加载界面
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void showOffices(List objects) {
		// 1、优先检查，数据有效性
		if (objects == null || objects.isEmpty()) { // 无数据直接退出
			// No list is built in this case, so listView, adapter and officeItems keep their
			// earlier values.
			showNoResultById(R.string.modules_commons_result_no_queryResult);
			return;
		}

		// 2、开始显示数据列表
		// 2.1、查找ListView
		this.listView = (ListView) findViewById(R.id.postoffice_query_result_listview);

		// 2.2、更新当前已加载到多少行（对返回的结果进行统计）
		this.loadedCount += objects.size();

		// 2.3、封装前台绑定数据
		this.officeItems = new ArrayList();
		for (int i = 0; i < objects.size(); i++) {
			PostOffice o = (PostOffice) objects.get(i);
			HashMap mObj = new HashMap();
			mObj.put("2131428428", o.name); // listview-- 网点名称
			mObj.put("2131428430", o.address); // listview-- 网点地址
			mObj.put("2131428429", OfficeTypes.getName(o.type)); // listview-- 网点属性
			mObj.put("officeCode", o.code); // listview -- 网点编码(根据网点编码从地图获取经纬度信息，显示到地图)
			mObj.put("officeType" ,o.type);
			mObj.put("2131428427", "03".equals(o.type) ? R.drawable.ems_office_icon : "04".equals(o.type) ? R.drawable.stamp_collec_icon : "02".equals(o.type) ? R.drawable.office_g_icon : R.drawable.office_y_icon);
			officeItems.add(mObj);
		}

		// 2.4、设置默认的适配器
		this.adapter = new SimpleAdapter(this, officeItems, R.layout.postoffice_result_item,
				// 数据来源
				new String[] { "2131428428", "2131428429", "2131428430", "2131428427" },
				// 数据目的（前端显示需要）
				new int[] { R.id.postoffice_query_result_item_officeName, R.id.postoffice_query_result_item_btype, R.id.postoffice_query_result_item_address, R.id.postoffice_query_result_item_iconimage });
		// 图片设置
		this.adapter.setViewBinder(new ResultViewBinder(this));

		// 2.5、设置底部加载更多
		if (this.loadedCount < this.totalCount && this.footerView == null) {
			this.footerView = getLayoutInflater().inflate(R.layout.postoffice_result_item_foot, null);
			this.footerView.setOnClickListener(new FooterClickListener(QOfficeResultUI.this));
			this.listView.addFooterView(this.footerView);
		}

		// 2.6、添加列表事件
		this.listView.setOnItemClickListener(new ItemClickListener(QOfficeResultUI.this));
		// Setting the adapter last means the list first draws with the rows, the footer and the
		// click listener all in place.
		this.listView.setAdapter(this.adapter);
	}

	// /////////////////////////////////////////////////////////////////
	// ///////////////// Events definitions
	// /////////////////////////////////////////////////////////////////

	@OnClick(R.id.modules_titlebar_button_left)
	// 返回键监听
	public void onClickGoback(View v) {
		this.finish();
	}
}
