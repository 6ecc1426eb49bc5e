/*
 * Lists saved mail-tracking queries from AppRepository, each with its number, type name and
 * formatted time. An empty or missing history shows a no-result tip instead of the list. The title
 * bar's right button asks for confirmation before clearing. When confirmed, clearHistory empties
 * the shown list through the adapter and switches to the tip. Tapping a row goes to
 * HistoryItemClickListener with the original history items.
 */
package com.evtemex.tordarel.app.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.ViewUtil;
import com.evtemex.tordarel.app.bean.MailHistoryItem;
import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.dialog.ConfirmDialog;
import com.evtemex.android.common.view.TextViewUtil;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件档案管理
 */
public class QPostMailHistoryUI extends BaseActivity {
	/**
	 * Rows backing the list adapter. It stays null when loadHistory finds no history, and
	 * clearHistory checks for that.
	 */
	private ArrayList historyList;
	
	/** 初始化UI */
	private void initView() {
		// 设置标题
		TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.postmail_query_history_title);
		// The right title-bar button is relabelled as the clear action and is only made visible
		// here.
		TextViewUtil.setText(this, R.id.modules_titlebar_button_right, R.string.postmail_query_history_menu_clear);
		ViewUtil.show(this, R.id.modules_titlebar_button_left);
		ViewUtil.show(this, R.id.modules_titlebar_button_right);
		loadHistory();
	}
	
	@OnClick(id = R.id.modules_titlebar_button_left)
	public void onClickGoback(View view) {
		finish();
	}
	
	/**
	 * Opens a ConfirmDialog whose title and message are passed as "title" and "message" arguments.
	 * The listeners receive this activity so the confirm listener can call clearHistory.
	 */
	@OnClick(id = R.id.modules_titlebar_button_right)
	public void onClickClear(View view) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setConfirmListener(new ClearHistoryConfirmListener(this));
		dialog.setCancelListener(new ClearHistoryCancelListener(this));
		Bundle args = new Bundle();
		args.putString("title", this.getString(R.string.modules_commons_tip));
		args.putString("message", this.getString(R.string.postmail_query_history_clear_tip));
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "clear_history");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmail_history);
		ViewInjector.inject(this);
		initView();
	}
	
	// 清除查询历史
	final void clearHistory() {
		ListView listView = (ListView) findViewById(R.id.postmail_query_hisotory_listview);
		View noResultTip = findViewById(R.id.postmail_query_history_noResultTip);
		
		// Emptying historyList and notifying the adapter clears the rows in place. The null check
		// covers the case where no adapter was ever set.
		if (this.historyList != null) {
			this.historyList.clear();
			// 重绘history list显示界面
			((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		
		// The tip is shown whether or not there were rows to clear.
		listView.setVisibility(View.GONE);
		noResultTip.setVisibility(View.VISIBLE);
	}
	
	// 加载查询历史
	private void loadHistory() {
		List historys = AppRepository.getHistory(this.context);
		ListView listView = (ListView) findViewById(R.id.postmail_query_hisotory_listview);
		
		// Returning here leaves historyList null and sets no adapter or click listener.
		if (null == historys || historys.isEmpty()) {
			listView.setVisibility(View.GONE);
			ViewUtil.show(this, R.id.postmail_query_history_noResultTip);
			return;
		}
		
		listView.setVisibility(View.VISIBLE);
		ViewUtil.hide(this, R.id.postmail_query_history_noResultTip);
		// 准备历史记录list adapter
		historyList = new ArrayList<HashMap<String, String>>();
		
		MailHistoryItem mhi;
		String time;
		String qType;
		
		for (int i = 0; i < historys.size(); i++) {
			mhi = (MailHistoryItem) historys.get(i);
			// mhi.time is passed straight to DateFormat.format, so it must be a value that method
			// accepts, such as a millisecond timestamp.
			time = DateFormat.format("yyyy-MM-dd kk:mm:ss", mhi.time).toString();
			qType = mhi.type;
			String qTypeStr = null;
			
			// Type codes "1", "2" and "3" are mapped to display names. Any other code leaves the
			// type cell empty.
			if ("1".equals(qType)) {
				qTypeStr = getString(R.string.postmail_query_internal_pkg); // 国内包裹
			}
			else if ("2".equals(qType)) {
				qTypeStr = getString(R.string.postmail_query_ems); // EMS
			}
			else if ("3".equals(qType)) {
				qTypeStr = getString(R.string.postmail_query_international_pkg); // 进出口包裹
			}
			
			HashMap map = new HashMap();
			map.put("mail_number", mhi.number);
			map.put("mail_typeName", qTypeStr);
			map.put("mail_time", time);
			historyList.add(map);
		}
		
		listView.setAdapter(new SimpleAdapter(this, historyList, R.layout.postmail_history_item,
				new String[] { "mail_number", "mail_typeName", "mail_time" }, new int[] {
						R.id.postmail_query_history_item_mailnumber, R.id.postmail_query_history_item_qtype,
						R.id.postmail_query_history_item_rtime }));
		// Rows are added in the same order as historys, so a clicked position matches the
		// MailHistoryItem at that index.
		listView.setOnItemClickListener(new HistoryItemClickListener(this, historys));
	}
}
