/*
 * Shows the operator's own feedback records from the local database for the last 30 days as a
 * numbered list. onCreate reads the operator id from the launch extras, looks up the views, and
 * then calls GetHistoryData. GetHistoryData turns each query row into a list item and sets the
 * ListView height to fit every row. The back button and the back key both finish with result code
 * 0. The options menu opens SjbdActivity with the same operator id.
 */
package com.welvotec.yztdplug;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.StaticFuncs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @describe 历史查询页面
 */
public class LscxActivity extends GtActivity {

	private TextView back_view = null;// 标题栏
	private TextView nores = null;// 无结果说明

	private MainDb mMainDb = null;
	
	private ListView listview;
	private String uid;
	/**
	 * Result of the last local query, written and read only by GetHistoryData.
	 */
	private PubData rest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lscx);
		addActivity(this);

		mMainDb = MainDb.getMainDb(this);

		// A missing bundle and a missing or empty V_YHID both take the same failure path: a
		// dialog, result code 0, and finish.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {// 获取程序启动参数
			uid = bundle.getString("V_YHID");// 获取操作员号

			// The views are looked up only in this branch, so GetHistoryData and TestData depend
			// on it: nores and listview stay null otherwise.
			if (uid != null && !uid.equals("")) {
				Log.d("Yztdplug", "Uid=" + uid);
				// 获取控件ID
				back_view = (TextView) findViewById(R.id.lscx_titlebar_button_left);
				nores = (TextView) findViewById(R.id.lscx_noResultTip);
				listview = (ListView) findViewById(R.id.lscx_listview);

				// 注册标题栏按钮处理
				back_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(0, getIntent());
						finish();
					}
				});

				// Runs after the views are found, because it writes to nores and listview.
				GetHistoryData();
			} else {
				Log.d("Yztdplug", "未传入登录信息");
				MessageDialog mDialog = new MessageDialog(this);
				mDialog.Show("启动失败。", 3);
				setResult(0, getIntent());
				finish();
			}
		} else {
			Log.d("Yztdplug", "未传入登录信息");
			MessageDialog mDialog = new MessageDialog(this);
			mDialog.Show("启动失败。", 3);
			setResult(0, getIntent());
			finish();
		}
	}

	/**
	 * @describe 获取历史投递信息
	 */
	public void GetHistoryData() {
		// 查询近30天的反馈记录，操作员号中的单引号做转义
		rest = mMainDb
				.select("select yjhm,khxm,sjdz,fkfs from PDA_T_YJFKXQB WHERE yhid = '"
						+ String.valueOf(uid).replace("'", "''")
						+ "' AND fkrq>='"
						+ StaticFuncs.getNoToday("yyyyMMdd", -30)
						+ "' AND fkrq<='"
						+ StaticFuncs.getDateTime("yyyyMMdd") + "'");

		// A null result leaves the list empty and keeps whatever text the layout gives nores.
		if (rest != null) {
			nores.setText("");
			List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
			// Columns 0 to 3 of the RESULT collection follow the select order yjhm, khxm, sjdz,
			// fkfs. Items are numbered from 1, so row 0 with yjhm X shows as "1. X".
			for (int i = 0; i < rest.GetCollectRow("RESULT"); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("yjhm", String.valueOf(i + 1) + ". "
						+ rest.GetValue("RESULT", i, 0));
				item.put("khxm", "客户姓名：" + rest.GetValue("RESULT", i, 1));
				item.put("lxdz", "收件地址：" + rest.GetValue("RESULT", i, 2));
				// fkfs codes 1, 2 and 3 each have their own label. Any other value, including an
				// empty one, falls through to 投递结束.
				if (rest.GetValue("RESULT", i, 3).equals("1")) {
					item.put("cljg", "处理结果：预约再投");
				} else if (rest.GetValue("RESULT", i, 3).equals("2")) {
					item.put("cljg", "处理结果：自取网点");
				} else if (rest.GetValue("RESULT", i, 3).equals("3")) {
					item.put("cljg", "处理结果：转包裹箱");
				} else {
					item.put("cljg", "处理结果：投递结束");
				}					
				listdata.add(item);
			}

			// The key array and the view-id array pair up by position, so their orders must match.
			SimpleAdapter listadapter = new SimpleAdapter(this, listdata,
					R.layout.layout_lscx_listitem, new String[] { "yjhm", "khxm",
							"lxdz", "cljg" }, new int[] { R.id.lscx_item_yjhm,
							R.id.lscx_item_khxm, R.id.lscx_item_lxdz,
							R.id.lscx_item_cljg });
			listview.setAdapter(listadapter);
			ListAdapter listAdapter = listview.getAdapter();

			if (listAdapter == null) {
				return;
			}
			int height = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listview);
				// measure(0, 0) passes an unspecified spec with size 0, so each item reports its
				// natural height.
				listItem.measure(0, 0);
				// 计算子项View 的宽高
				height = height + listItem.getMeasuredHeight();
				// 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// Adds one divider between each pair of rows so the list shows every row at once.
			// Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184.
			params.height = height
					+ (listview.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
			mlp.setMargins(10, 10, 10, 10);
			listview.setLayoutParams(params);
		}
	}

	/**
	 * @describe 监听Back事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Finishes with result code 0, then still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, getIntent());
			finish();
		}

		return super.onKeyDown(keyCode, msg);
	}

	/*
	 * Android新增手机绑定功能
	 */
	private static final int MENU_SJBD = Menu.FIRST + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only menu item. Its id is MENU_SJBD, which is Menu.FIRST + 1.
		menu.add(0, MENU_SJBD, 1, "手机绑定").setIcon(
				android.R.drawable.ic_menu_compass);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SJBD:
			Log.d("Yztdplug", "弹出菜单");
			Intent intent = new Intent();
			intent.setClass(LscxActivity.this, SjbdActivity.class);
			Bundle bundle = new Bundle();
			// The phone-binding screen gets the same operator id this screen was started with.
			bundle.putString("V_YHID", uid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		return false;
	}
	
	/**
	 * Builds ten fixed sample rows and applies the same adapter and height logic as
	 * GetHistoryData. Row 0, for example, shows "1. XA12005238430". It needs the views from
	 * onCreate's success path.
	 */
	public void TestData() {
		nores.setText("");
		List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("yjhm", String.valueOf(i + 1) + ". "
					+ "XA1200523843"+i);
			item.put("khxm", "客户姓名：张三");
			item.put("lxdz", "收件地址：示例路1号");
			item.put("cljg", "处理结果：自取网点");
						
			listdata.add(item);
		}

		SimpleAdapter listadapter = new SimpleAdapter(this, listdata,
				R.layout.layout_lscx_listitem, new String[] { "yjhm", "khxm",
						"lxdz", "cljg" }, new int[] { R.id.lscx_item_yjhm,
						R.id.lscx_item_khxm, R.id.lscx_item_lxdz,
						R.id.lscx_item_cljg });
		listview.setAdapter(listadapter);
		ListAdapter listAdapter = listview.getAdapter();

		if (listAdapter != null) {
			int height = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listview);
				listItem.measure(0, 0);
				// 计算子项View 的宽高
				height = height + listItem.getMeasuredHeight();
				// 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = height
					+ (listview.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
			mlp.setMargins(10, 10, 10, 10);
			listview.setLayoutParams(params);
		}
	}
}
