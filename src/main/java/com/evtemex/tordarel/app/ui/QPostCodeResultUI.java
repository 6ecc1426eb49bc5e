/*
 * Shows paginated postcode lookup results, either by postcode or by region plus keyword, as chosen
 * by the "qType" extra read in onCreate through initData. Each query method sends a ServiceRequest
 * for 20 rows starting at loadedCount and opens a loading view tied to the client. The shared
 * resultListener then calls showResults for the first page or appendResults for later ones. Both
 * methods turn PostCodeItem entries into maps in the shared dataList that the single SimpleAdapter
 * reads. The footer view is only present while loadedCount is below totalCount.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextViewUtil;
import com.evtemex.android.common.view.ViewUtil;
import com.evtemex.tordarel.app.bean.PostCodeItem;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.evtemex.tordarel.app.http.client.ServiceClient;
import com.evtemex.tordarel.app.http.client.ServiceRequest;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮编结果
 */
public class QPostCodeResultUI extends BaseActivity {
	// 查询类型(address, company, postcode)
	String queryType;
	// 分页位置
	int loadedCount;
	// 总共有多少条记录
	int totalCount;
	// 查询条件
	private String postcode;
	// 查询条件
	private String provinceCode;
	private String cityCode;
	private String countyCode;
	private String keyword;
	// List Adapter
	private SimpleAdapter adapter;
	// 结果列表
	private ArrayList dataList = new ArrayList();
	// ListView
	private ListView listView;
	// 查看更多
	private View footerView = null;
	/** 查询应答回调 */
	private ResponseCallback resultListener = new PostCodeResultListener(this);
	
	/**
	 * Requests the next page of 20 rows for the stored postcode, starting at offset loadedCount.
	 * The client is passed to the loading task together with tag, so the loading view is linked to
	 * this request.
	 */
	final void queryByPostcode() {
		// 构造请求
		ServiceRequest request = RequestFactory.byPostcode(loadedCount, 20, postcode);
		// 发起请求
		ServiceClient client = new ServiceClient(appContext, "http://api.parcel-tracking.example:9999/ms/services");
		client.send(request, resultListener);
		// 启动loading
		showLoading(R.string.modules_commons_tip_loading, tag, new PostCodeQueryTask(this, client));
	}
	
	/**
	 * Same paging as queryByPostcode, but by region codes and keyword. queryType is sent so one
	 * request covers both the "address" and "company" searches.
	 */
	final void queryByAddress() {
		// 构造请求
		ServiceRequest request = RequestFactory.byAddress(loadedCount, 20, queryType,
				provinceCode, cityCode, countyCode, keyword);
		// 发起请求
		ServiceClient client = new ServiceClient(appContext, "http://api.parcel-tracking.example:9999/ms/services");
		client.send(request, resultListener);
		// 启动loading
		showLoading(R.string.modules_commons_tip_loading, tag, new AddressQueryTask(this, client));
	}
	
	/**
	 * 追加查询结果
	 * 
	 * @param resultList
	 */
	public void appendResults(List resultList) {
		// An empty or null page leaves loadedCount, the footer and the list unchanged.
		if (null == resultList || resultList.isEmpty()) {
			return;
		}
		
		// loadedCount is both the row count and the offset for the next request. For example,
		// after pages of 20 and 20 rows it is 40, so the next query asks from offset 40.
		this.loadedCount += resultList.size();
		
		String nameLabel = null;
		
		// The label depends on queryType. Any value other than the three known ones leaves it
		// null, so the label cell gets no text.
		if ("address".equals(queryType) || "postcode".equals(queryType)) {
			nameLabel = getString(R.string.postcode_query_result_item_addr_label);
		} else if ("company".equals(queryType)) {
			nameLabel = getString(R.string.postcode_query_result_item_comp_label);
		}
		
		// map[filed => value]
		HashMap map = null;
		// PostCode Entry
		PostCodeItem pc = null;
		
		for (int i = 0; i < resultList.size(); i++) {
			pc = (PostCodeItem) resultList.get(i);
			map = new HashMap();
			// These keys must be the same as the "from" array given to the SimpleAdapter in
			// showResults, or the values are not bound to any view.
			map.put("2131428325", pc.name);
			map.put("2131428327", pc.code);
			map.put("2131428324", nameLabel);
			map.put("2131428329", pc.district);
			dataList.add(map);
		}
		
		// With totalCount 45 the footer stays after 20 and 40 rows and is removed once 5 more
		// bring loadedCount to 45.
		if (this.loadedCount >= this.totalCount) {
			listView.removeFooterView(this.footerView);
		}
		
		// The adapter holds dataList itself, so the maps added above appear only after this
		// notification.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 显示查询结果
	 * 
	 * @param resultList
	 */
	public void showResults(List resultList) {
		// 没有结果
		if (null == resultList || resultList.isEmpty()) {
			// The no-result panel hides the list view, and neither listView nor adapter is
			// assigned on this path.
			showNoResultById(R.string.modules_commons_result_no_queryResult);
			return;
		}
		
		// listView is first assigned here, and appendResults depends on it being set by an earlier
		// showResults call.
		listView = (ListView) findViewById(R.id.postcode_query_result_listview);
		this.loadedCount += resultList.size();
		
		String nameLabel = null;
		
		if ("address".equals(queryType) || "postcode".equals(queryType)) {
			nameLabel = getString(R.string.postcode_query_result_item_addr_label);
		} else if ("company".equals(queryType)) {
			nameLabel = getString(R.string.postcode_query_result_item_comp_label);
		}
		
		// map[filed => value]
		HashMap map = null;
		// PostCode Entry
		PostCodeItem pc = null;
		
		for (int i = 0; i < resultList.size(); i++) {
			pc = (PostCodeItem) resultList.get(i);
			map = new HashMap();
			map.put("2131428325", pc.name);
			map.put("2131428327", pc.code);
			map.put("2131428324", nameLabel);
			map.put("2131428329", pc.district);
			dataList.add(map);
		}
		
		// The adapter is created once, over the shared dataList, which appendResults keeps
		// growing.
		adapter = new SimpleAdapter(this, dataList, R.layout.postcode_result_item,
				new String[] { "2131428325", "2131428327",
						"2131428324", "2131428329" },
				new int[] { R.id.postcode_query_result_item_name, R.id.postcode_query_result_item_code,
						R.id.postcode_query_result_item_name_label, R.id.postcode_query_result_item_district });
		adapter.setViewBinder(new PostCodeItemBinder(this));
		// 显示列表
		
		if (this.loadedCount < this.totalCount && null == this.footerView) {
			this.footerView = getLayoutInflater().inflate(R.layout.postcode_result_item_foot, null);
			this.footerView.setOnClickListener(new PostCodeFooterClickListener(this));
			listView.addFooterView(this.footerView);
		}
		
		listView.setAdapter(adapter);
	}
	
	@OnClick(id = R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcode_result);
		ViewInjector.inject(this);
		initData();
	}
	
	void showNoResult(String message) {
		TextViewUtil.setText(this, R.id.modules_commons_result_no_result_text, message);
		ViewUtil.hide(this, R.id.postcode_query_result_listview);
		ViewUtil.show(this, R.id.modules_result_no_result);
	}
	
	private void showNoResultById(int messageId) {
		showNoResult(getString(messageId));
	}
	
	private void initData() {
		TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.postcode_query_title);
		ViewUtil.show(this, R.id.modules_titlebar_button_left);
		// 获取intent数据
		Intent intent = this.getIntent();
		// An extra other than "address", "company" or "postcode" matches no branch below, so no
		// query is sent.
		this.queryType = intent.getStringExtra("qType");
		
		// Address and company searches share one region-based query, while a postcode search reads
		// its code from the same "keyword" extra.
		if ("address".equals(this.queryType) || "company".equals(this.queryType)) {
			provinceCode = intent.getStringExtra("provinceCode");
			cityCode = intent.getStringExtra("cityCode");
			countyCode = intent.getStringExtra("countyCode");
			keyword = intent.getStringExtra("keyword");
			queryByAddress();
		} else if ("postcode".equals(this.queryType)) {
			this.postcode = intent.getStringExtra("keyword");
			queryByPostcode();
		}
	}
}
