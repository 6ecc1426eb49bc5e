/*
 * Runs a mail-tracking query for the number and type from the starting intent and shows the
 * tracking events as a list. queryTrack sends the request through ServiceClient, and
 * requestCallback later passes the response to showTrackResults. When the response has a type,
 * showTrackResults shows the type name and saves the query to history on a background thread. The
 * right title-bar button opens the history screen. A row picked there comes back with result code
 * 200 and starts a new query. The DatabaseHelper fetched in initData is closed in onDestroy.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.android.common.view.TextViewUtil;
import com.evtemex.android.common.view.ViewUtil;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.bean.MailTrackItem;
import com.evtemex.tordarel.app.db.DatabaseHelper;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.http.client.ResponseCallback;
import com.evtemex.tordarel.app.http.client.ServiceClient;
import com.evtemex.tordarel.app.http.client.ServiceRequest;
import com.evtemex.tordarel.app.util.ToastUtil;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件查询结果
 */
public class QPostMailResultUI extends BaseActivity {
	/** 邮件类型 */
	private String mailType;
	/** 邮件单号 */
	private String mailNumber;
	/**
	 * Fetched in initData and closed in onDestroy.
	 */
	DatabaseHelper dbHelper;
	/** 查询应答回调 */
	private ResponseCallback requestCallback = new MailTrackListener(this);
	
	private void initData() {
		TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.postmail_query_title);
		ViewUtil.show(this, R.id.modules_titlebar_button_left);
		TextViewUtil.setText(this, R.id.modules_titlebar_button_right, R.string.postmail_query_menu_history);
		ViewUtil.show(this, R.id.modules_titlebar_button_right);
		// 获取intent数据
		Intent intent = this.getIntent();
		// The extra keys are case-sensitive: "mailType" and "mailnumber". The history screen's
		// result uses the same two keys.
		this.mailType = intent.getStringExtra("mailType");
		this.mailNumber = intent.getStringExtra("mailnumber");
		this.dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
		queryTrack();
	}
	
	@OnClick(id = R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}
	
	@OnClick(id = R.id.modules_titlebar_button_right)
	public void onClickHistory(View view) {
		Intent intent = new Intent(this, QPostMailHistoryUI.class);
		// Request code 102 is matched in onActivityResult together with result code 200, not
		// Activity.RESULT_OK.
		startActivityForResult(intent, 102);
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmail_result);
		ViewInjector.inject(this);
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a history pick returning 200 triggers a new query. Other results go straight to
		// super.
		if (102 == requestCode && 200 == resultCode) {
			// 网络是否可用
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.show(this, R.string.network_state_network_notfound);
				return;
			}
			
			// The picked entry replaces the current number and type, so the new query and the
			// history save both use it.
			this.mailNumber = data.getStringExtra("mailnumber");
			this.mailType = data.getStringExtra("mailType");
			queryTrack();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 保存查询历史
	private void saveHistoryAsync(String resultMailType, String resultMailNumber) {
		// SaveHistoryTask runs on a new thread so the save does not block the UI thread. A failure
		// to start the thread is only printed.
		try {
			new Thread(new SaveHistoryTask(this, resultMailNumber, resultMailType)).start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void queryTrack() {
		TextViewUtil.setText(this, R.id.postmail_query_result_mailnumber, this.mailNumber);
		// 构造请求
		ServiceRequest request = RequestFactory.mailTrack(this.mailType, this.mailNumber);
		// 发起查询
		ServiceClient client = new ServiceClient(appContext, "http://api.parcel-tracking.example:9999/ms/services");
		client.send(request, requestCallback);
		// 启动loading
		showLoading(R.string.modules_commons_tip_loading, tag, new MailTrackTask(this, client));
	}
	
	public void showTrackResults(List mailTracks, String resultMailType) {
		AppLog.error(tag, "MailType = " + resultMailType);
		
		// A non-empty type shows its name and saves the query even when no tracking events came
		// back. A type other than "1", "2" or "3" shows an empty name.
		if (!TextUtils.isEmpty(resultMailType)) {
			String qCnName = null;
			
			if ("1".equals(resultMailType)) {
				qCnName = this.getString(R.string.postmail_query_internal_pkg);
			}
			else if ("2".equals(resultMailType)) {
				qCnName = this.getString(R.string.postmail_query_ems);
			}
			else if ("3".equals(resultMailType)) {
				qCnName = this.getString(R.string.postmail_query_international_pkg);
			}
			
			TextViewUtil.setText(this, R.id.postmail_query_result_mailType, qCnName);
			ViewUtil.show(this, R.id.postmail_query_result_mailtype_area);
			// 保存到历史记录
			this.saveHistoryAsync(resultMailType, mailNumber);
		}
		
		// 无结果
		if (null == mailTracks || TextUtils.isEmpty(resultMailType) || mailTracks.isEmpty()) {
			showNoResultById(R.string.modules_commons_result_no_queryResult);
			return;
		}
		
		ListView listView = (ListView) findViewById(R.id.postmail_query_result_listview);
		// 结果集列表
		ArrayList mailTrackList = new ArrayList<HashMap<String, String>>();
		// map[filed => value]
		HashMap map = null;
		// Mail Entry
		MailTrackItem bi = null;
		
		for (int i = 0; i < mailTracks.size(); i++) {
			bi = (MailTrackItem) mailTracks.get(i);
			AppLog.error(tag, "processTime[" + bi.time + "], processAddr[" + bi.address + "], processState[" + bi.status
					+ "]");
			map = new HashMap();
			// These keys must match the "from" array of the adapter below for each value to reach
			// its view.
			map.put("time", bi.time);
			map.put("address", bi.address);
			map.put("status", bi.status);
			mailTrackList.add(map);
		}
		
		// 配置Adapter
		SimpleAdapter adapter = new SimpleAdapter(this, mailTrackList, R.layout.postmail_result_item,
				new String[] { "time", "address",
						"status" }, new int[] {
						R.id.postmail_query_result_item_processTime, R.id.postmail_query_result_item_processAddress,
						R.id.postmail_query_result_item_processStatus });

		// 显示列表
		listView.setAdapter(adapter);
		// The no-result panel is hidden again, because an earlier query on this screen may have
		// shown it.
		ViewUtil.hide(this, R.id.modules_result_no_result);
		ViewUtil.show(this, R.id.postmail_query_result_listview);
	}
	
	private void showNoResult(String message) {
		ViewUtil.hide(this, R.id.postmail_query_result_listview);
		TextViewUtil.setText(this, R.id.modules_commons_result_no_result_text, message);
		ViewUtil.show(this, R.id.modules_result_no_result);
	}
	
	final void showNoResultById(int messageId) {
		showNoResult(this.getString(messageId));
	}
	
	@Override
	protected void onDestroy() {
		// dbHelper is null only if the activity is destroyed before initData runs. A failure while
		// closing is printed, and super.onDestroy still runs.
		if (this.dbHelper != null) {
			try {
				this.dbHelper.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		super.onDestroy();
	}
}
