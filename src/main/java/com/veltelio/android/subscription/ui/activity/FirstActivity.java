/*
 * Shows a catalogue of periodicals cached in the local SQLite file cpst.db, table catagory_mobile,
 * as either a list or a grid, and lets the user filter by category, sort by sales or popularity,
 * and look up one item by scanning a code. Every path keeps rows in pressList as HashMaps keyed by
 * column name: loadPressesFromDb, loadPressesByClass and parseSearchResult fill it,
 * savePressesToDb writes it back, and refreshGoodsList builds the adapter from it. onCreate reads
 * rows and categories first and calls fetchPressList only when either read cleared hasLocalData.
 * Network work runs in tasks held in static fields, and the request parameters go into the params
 * field just before each task is created.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.log.AppLog;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.StringIds;
import com.veltelio.android.subscription.common.ApiConstants;
import com.veltelio.android.subscription.common.OrderStatus;
import com.veltelio.android.subscription.adapter.CategoryAdapter;
import com.veltelio.android.subscription.adapter.MyCategoryListView;
import com.veltelio.android.subscription.adapter.PressGridAdapter;
import com.veltelio.android.third.pullrefresh.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends Activity implements View.OnClickListener {
	/** 本地数据库存在标志 */
	private boolean hasLocalData = true;
	/**
	 * 0 shows the ListView and any other value shows the GridView; being static, the choice is
	 * shared by every instance of the activity.
	 */
	public static int displayMode = 0;
	private TextView titleText;
	private ImageButton displayModeButton;
	private ImageButton scanButton;
	RefreshableView refreshableView;
	public static ListView goodsList;
	public static GridView goodsGrid;
	Button backTopButton;
	private LinearLayout emptyListView;
	private Button emptyButton;
	PressGridAdapter pressGridAdapter;
	private Button cataButton;
	/**
	 * Raw list of HashMap rows with the keys _id, pressCode, pressName, classCode, cataClass,
	 * periodType, publiserName, subscribeRef, yearRef, imageUrl, pressIntro, saleRank and hotRank,
	 * each holding a String.
	 */
	ArrayList pressList;
	/**
	 * Parallel arrays built by loadCategories: index 0 is the all-categories entry with code "0",
	 * and index n holds the name and classCode of the nth category, so a popup position can index
	 * classCodes directly.
	 */
	private String[] cataClasses = null;
	private String[] classCodes = null;
	/**
	 * Name/value pairs for the next request, each row being {name, value}; rebuilt by
	 * fetchPressList and onActivityResult right before a task is created.
	 */
	String[][] params;
	/**
	 * Popup position of the last loadPressesByClass call that did not throw; 0 means no filter.
	 */
	int currentClassIndex = 0;
	/**
	 * Each flag is true while the next press of its button should sort; after a sort it turns
	 * false and the next press reloads database order instead.
	 */
	public boolean sortSalesFlag = true;
	public boolean sortPopularFlag = true;
	private Button sortBySalesButton;
	private Button sortByPopularButton;
	private View categoryView;
	PopupWindow categoryPopup;
	private MyCategoryListView categoryListView;
	private CategoryAdapter categoryAdapter;
	/**
	 * Static so a running task can be checked from any instance: fetchPressList refuses to start a
	 * second list task while one runs, and a new scan search cancels a running one.
	 */
	public static PressListTask pressListTask;
	public static SearchTask searchTask;
	public static ScanSearchTask scanSearchTask;
	/**
	 * Single item filled by parseSingleSearch; null when the last lookup was not a success.
	 */
	HashMap searchResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.firstactivity);
		titleText = (TextView) this.findViewById(Id.framework_home_title_text);
		displayModeButton = (ImageButton) this
				.findViewById(Id.display_mode);
		scanButton = (ImageButton) this
				.findViewById(Id.scan_code);
		titleText.setText(this.getString(StringIds.bkdy_home_title));
		displayModeButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		cataButton = (Button) this.findViewById(Id.title_cata_text);
		sortBySalesButton = (Button) this
				.findViewById(Id.title_sort_bysales_text);
		sortByPopularButton = (Button) this
				.findViewById(Id.title_sort_bypopular_text);
		cataButton.setOnClickListener(this);
		sortBySalesButton.setOnClickListener(this);
		sortByPopularButton.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(Id.refreshable_view);
		goodsList = (ListView) findViewById(Id.list_goods);
		emptyListView = (LinearLayout) findViewById(Id.empty_list_view);
		emptyButton = (Button) findViewById(Id.empty);
		goodsGrid = (GridView) findViewById(Id.bookShelf);
		backTopButton = (Button) findViewById(Id.btn_back_top);
		refreshableView.setRefreshListener(new RefreshListener(this), 0);
		// Both reads can clear hasLocalData, and the network fetch at the end runs only if one of
		// them did.
		loadPressesFromDb();
		loadCategories();
		AppLog.log("开始初始化报刊列表**********");
		// Draws whatever the database gave, even an empty list, so the empty view is in place
		// before any fetch starts.
		refreshGoodsList();
		AppLog.log("初始化报刊列表结束**********");
		System.out.println("init goods list finish");
		if (!hasLocalData)
			fetchPressList();
	}

	/**
	 * Replaces pressList with a new list of every row in catagory_mobile, in query order and
	 * without the category filter. Marks hasLocalData false when the cursor is null, the table is
	 * empty, or the query throws, for example when a newly created file does not have the table
	 * yet.
	 */
	private void loadPressesFromDb() {
		Cursor c = null;
		AppLog.log("开始从本地数据库读取报刊列表**********");
		pressList = new ArrayList();
		// openOrCreateDatabase creates an empty file at this path if none exists, so opening never
		// fails just because the cache is absent.
		String db = DatabaseHelper.getDatabaseDir(getApplicationContext());
		db = db + "/" + "cpst.db";
		SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			c = mDB
					.rawQuery(
							"SELECT _id, pressCode, pressName, classCode, cataClass,periodType, publiserName, subscribeRef, yearRef, imageUrl, pressIntro,saleRank, hotRank FROM catagory_mobile;",
							null);
			if (c == null) {
				hasLocalData = false;
			} else if (c.getCount() > 0) {
				if (pressList.size() > 0)
					pressList.clear();
				if (c.moveToFirst()) {
					do {
						HashMap press = new HashMap(13);
						press.put("_id", c.getString(c.getColumnIndex("_id")));
						press.put("pressCode", c.getString(c
								.getColumnIndex("pressCode")));
						press.put("pressName", c.getString(c
								.getColumnIndex("pressName")));
						press.put("classCode", c.getString(c
								.getColumnIndex("classCode")));
						press.put("cataClass", c.getString(c
								.getColumnIndex("cataClass")));
						press.put("periodType", c.getString(c
								.getColumnIndex("periodType")));
						press.put("publiserName", c.getString(c
								.getColumnIndex("publiserName")));
						press.put("subscribeRef", c.getString(c
								.getColumnIndex("subscribeRef")));
						press.put("yearRef", c.getString(c
								.getColumnIndex("yearRef")));
						press.put("imageUrl", c.getString(c
								.getColumnIndex("imageUrl")));
						press.put("pressIntro", c.getString(c
								.getColumnIndex("pressIntro")));
						press.put("saleRank", c.getString(c
								.getColumnIndex("saleRank")));
						press.put("hotRank", c.getString(c
								.getColumnIndex("hotRank")));
						pressList.add(press);
					} while (c.moveToNext());
				}
			} else {
				hasLocalData = false;
			}
		} catch (Exception e) {
			hasLocalData = false;
			e.printStackTrace();
			AppLog.log(e.getMessage());
		} finally {
			// Cursor and database are closed on every path, including a failed query.
			if (c != null)
				c.close();
			if (mDB != null)
				mDB.close();
		}
		AppLog.log("本地数据库共有" + pressList.size() + "条报刊记录");
		System.out.println("first:" + pressList.size());
		System.out.println("initData over");
		AppLog.log("从本地数据库取报刊数据结束**********");
	}

	/**
	 * Fills pressList in place with one category: position 0 queries every row, any other position
	 * filters on classCodes[pos], so pos must lie within the arrays from loadCategories. Example:
	 * with three categories, pos 2 selects classCodes[2], the second category. If an exception
	 * occurs after the clear, the list may be partly filled and currentClassIndex keeps its old
	 * value.
	 */
	void loadPressesByClass(int pos) {
		Cursor c = null;

		String db = DatabaseHelper.getDatabaseDir(getApplicationContext());
		db = db + "/" + "cpst.db";
		SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			if (pos == 0) {
				c = mDB
						.rawQuery(
								"SELECT _id, pressCode, pressName, classCode, cataClass,periodType, publiserName, subscribeRef, yearRef, imageUrl, pressIntro,saleRank, hotRank FROM catagory_mobile;",
								null);
			} else {
				// The class code is passed as a bound argument rather than spliced into the SQL
				// text.
				c = mDB
						.rawQuery(
								"SELECT _id, pressCode, pressName, classCode, cataClass,periodType, publiserName, subscribeRef, yearRef, imageUrl, pressIntro,saleRank, hotRank FROM catagory_mobile WHERE classCode = ?;",
								new String[] { classCodes[pos] });
			}
			// A cursor with no rows still clears the list, leaving it empty for the empty view.
			if (c != null) {
				if (pressList.size() > 0)
					pressList.clear();
				if (c.moveToFirst()) {
					do {
						HashMap press = new HashMap(13);
						press.put("_id", c.getString(c.getColumnIndex("_id")));
						press.put("pressCode", c.getString(c
								.getColumnIndex("pressCode")));
						press.put("pressName", c.getString(c
								.getColumnIndex("pressName")));
						press.put("classCode", c.getString(c
								.getColumnIndex("classCode")));
						press.put("cataClass", c.getString(c
								.getColumnIndex("cataClass")));
						press.put("periodType", c.getString(c
								.getColumnIndex("periodType")));
						press.put("publiserName", c.getString(c
								.getColumnIndex("publiserName")));
						press.put("subscribeRef", c.getString(c
								.getColumnIndex("subscribeRef")));
						press.put("yearRef", c.getString(c
								.getColumnIndex("yearRef")));
						press.put("imageUrl", c.getString(c
								.getColumnIndex("imageUrl")));
						press.put("pressIntro", c.getString(c
								.getColumnIndex("pressIntro")));
						press.put("saleRank", c.getString(c
								.getColumnIndex("saleRank")));
						press.put("hotRank", c.getString(c
								.getColumnIndex("hotRank")));
						pressList.add(press);
					} while (c.moveToNext());
				}
			}
			currentClassIndex = pos;
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.log(e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (mDB != null)
				mDB.close();
		}
	}

	/**
	 * Builds the popup on first use only, so its adapter keeps the cataClasses array from that
	 * moment; later calls just show it again below the given view.
	 */
	private void showCategoryPopup(View layout) {
		if (categoryPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			categoryView = inflater.inflate(Layout.category, null);
			findCategoryListView();
			categoryAdapter = new CategoryAdapter(getApplicationContext(),
					cataClasses);
			categoryListView.setAdapter(categoryAdapter);
			categoryPopup = new PopupWindow(categoryView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		categoryPopup.setFocusable(true);
		categoryPopup.setOutsideTouchable(true);
		// A background drawable together with outside touchable lets a tap outside the popup
		// dismiss it.
		categoryPopup.setBackgroundDrawable(new BitmapDrawable());
		categoryPopup.showAsDropDown(layout, 0, 0);
		// The item listener is set again on every show, replacing the previous one.
		categoryListView.setOnItemClickListener(new CategoryItemClickListener(
				this));
	}

	/**
	 * Replaces pressList with the items of a response whose cataSearch value is an array of item
	 * objects; each _id is the item's array position as a string, and optString yields an empty
	 * string for a missing key. If the outer parse fails the exception reaches the caller before
	 * the list is cleared; a failing item is skipped and logged by index, so the list can be
	 * shorter than the array.
	 */
	void parseSearchResult(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		// The value is turned back into text and parsed again, which works whether cataSearch
		// holds an array or a string containing one.
		JSONArray pressCodes = new JSONArray(object.get("cataSearch").toString());
		if (pressList.size() > 0)
			pressList.clear();
		for (int i = 0; i < pressCodes.length(); i++) {
			try {
				JSONObject jsonPress = pressCodes.getJSONObject(i);
				HashMap press = new HashMap(13);
				press.put("_id", String.valueOf(i));
				press.put("pressCode", jsonPress.optString("pressCode"));
				press.put("pressName", jsonPress.optString("pressName"));
				press.put("classCode", jsonPress.optString("classCode"));
				press.put("cataClass", jsonPress.optString("cataClass"));
				press.put("periodType", jsonPress.optString("periodType"));
				press.put("publiserName", jsonPress.optString("publiserName"));
				press.put("subscribeRef", jsonPress.optString("subscribeRef"));
				press.put("yearRef", jsonPress.optString("yearRef"));
				press.put("imageUrl", jsonPress.optString("imageUrl"));
				press.put("pressIntro", jsonPress.optString("pressIntro"));
				press.put("saleRank", jsonPress.optString("saleRank"));
				press.put("hotRank", jsonPress.optString("hotRank"));
				pressList.add(press);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("catch Exception index=" + i);
			}
		}
	}

	/**
	 * Builds cataClasses and classCodes from one row per distinct cataClass ordered by classCode,
	 * with the all-categories entry at index 0. Example: two category rows give arrays of length 3
	 * with the rows at indexes 1 and 2. When the query returns no rows both arrays stay null and
	 * hasLocalData becomes false.
	 */
	final void loadCategories() {
		if (cataClasses != null) {
			cataClasses = null;
		}

		if (classCodes != null) {
			classCodes = null;
		}

		String db = DatabaseHelper.getDatabaseDir(getApplicationContext());
		db = db + "/" + "cpst.db";
		SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
		Cursor c = mDB
				.rawQuery(
						"SELECT classCode,cataClass FROM catagory_mobile GROUP BY cataClass ORDER BY classCode;",
						null);
		try {
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					cataClasses = new String[count + 1];
					classCodes = new String[count + 1];
					cataClasses[0] = "全部";
					classCodes[0] = "0";
					int ii = 1;
					if (c.moveToFirst()) {
						// i and ii advance together, so the name and code of one row land at the
						// same index; the loop stops early if the cursor runs out.
						for (int i = 1; i <= count; ii++, i++) {
							cataClasses[i] = c.getString(c
									.getColumnIndex("cataClass"));
							classCodes[ii] = c.getString(c
									.getColumnIndex("classCode"));
							if (!c.moveToNext())
								break;
						}
					}
				} else
					hasLocalData = false;
			} else
				hasLocalData = false;
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.log(e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (mDB != null)
				mDB.close();
		}
	}

	/**
	 * Reads one scan lookup from the search object of the response: a returnCode other than "0000"
	 * sets OrderStatus.status to 2 and leaves searchResult null, while success copies the first
	 * element of its result array into searchResult. The map has no _id key, unlike the rows in
	 * pressList. An empty result array makes getJSONObject(0) throw, and that JSONException
	 * reaches the caller.
	 */
	final void parseSingleSearch(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		JSONObject jsonPress = new JSONObject(object.optString("search"));
		if (searchResult != null) {
			searchResult = null;
		}
		if (jsonPress.optString("returnCode") == null
				|| !jsonPress.optString("returnCode").equals("0000"))
			OrderStatus.status = 2;
		else {
			JSONArray pressCodes = new JSONArray(jsonPress.optString("result"));
			JSONObject jsonObject = pressCodes.getJSONObject(0);
			try {
				searchResult = new HashMap(12);
				searchResult.put("pressCode", jsonObject.optString("pressCode"));
				searchResult.put("pressName", jsonObject.optString("pressName"));
				searchResult.put("classCode", jsonObject.optString("classCode"));
				searchResult.put("cataClass", jsonObject.optString("cataClass"));
				searchResult
						.put("periodType", jsonObject.optString("periodType"));
				searchResult.put("publiserName", jsonObject
						.optString("publiserName"));
				searchResult.put("subscribeRef", jsonObject
						.optString("subscribeRef"));
				searchResult.put("yearRef", jsonObject.optString("yearRef"));
				searchResult.put("imageUrl", jsonObject.optString("imageUrl"));
				searchResult
						.put("pressIntro", jsonObject.optString("pressIntro"));
				searchResult.put("saleRank", jsonObject.optString("saleRank"));
				searchResult.put("hotRank", jsonObject.optString("hotRank"));
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.log(e.getMessage());
			}
		}
	}

	/**
	 * Rebuilds the adapter from pressList for the current displayMode and shows only the matching
	 * view. With an empty list it only registers emptyListView as the ListView's empty view and
	 * wires its button, without setting either adapter.
	 */
	final void refreshGoodsList() {
		if (pressList.size() <= 0) {
			goodsList.setEmptyView(emptyListView);
			emptyButton.setOnClickListener(new EmptyButtonClickListener(this));
			System.out.println("sec:" + pressList.size());
		} else {
			emptyListView.setVisibility(View.GONE);
			pressGridAdapter = null;
			pressGridAdapter = new PressGridAdapter(this, pressList,
					displayMode);
			// Mode 0 shows the list and hides the grid; scroll and click listeners are attached
			// again on every rebuild.
			if (displayMode == 0) {
				goodsList.setVisibility(View.GONE);
				goodsList.requestLayout();
				goodsList.setAdapter(pressGridAdapter);
				goodsList.setVisibility(View.VISIBLE);
				goodsGrid.setVisibility(View.GONE);
				goodsList.setOnScrollListener(new GoodsScrollListener(this));
				goodsList
						.setOnItemClickListener(new GoodsItemClickListener(this));
			} else {
				goodsGrid.setVisibility(View.GONE);
				goodsList.requestLayout();
				goodsGrid.setAdapter(pressGridAdapter);
				goodsGrid.setVisibility(View.VISIBLE);
				goodsList.setVisibility(View.GONE);
				goodsGrid.setOnScrollListener(new GridScrollListener(this));
				goodsGrid.setOnItemClickListener(new GridItemClickListener(this));
			}
			System.out.println("initGoodsList over");
		}

	}

	private void findCategoryListView() {
		categoryListView = (MyCategoryListView) categoryView
				.findViewById(Id.listView);
	}

	/**
	 * Replaces every row of catagory_mobile with the contents of pressList inside one transaction;
	 * _id is not written, so its value comes from the table. If any insert throws,
	 * setTransactionSuccessful is never reached and endTransaction rolls back the DELETE too, so
	 * the old rows remain. An empty pressList writes nothing and the stored rows are kept.
	 */
	final void savePressesToDb() {
		int len = pressList.size();
		if (len > 0) {
			String db = DatabaseHelper.getDatabaseDir(getApplicationContext());
			db = db + "/" + "cpst.db";
			SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
			mDB.beginTransaction();
			try {
				mDB.execSQL("DELETE FROM catagory_mobile;");
				for (int i = 0; i < len; i++) {
					HashMap press = new HashMap(13);
					press = (HashMap) pressList.get(i);
					mDB
							.execSQL(
									"INSERT INTO catagory_mobile(pressCode, pressName, classCode, cataClass,periodType, publiserName, subscribeRef, yearRef, imageUrl, pressIntro,saleRank, hotRank) "
											+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?);",
									new String[] { (String) press
											.get("pressCode"),
											(String) press.get("pressName"),
											(String) press.get("classCode"),
											(String) press.get("cataClass"),
											(String) press.get("periodType"),
											(String) press.get("publiserName"),
											(String) press.get("subscribeRef"),
											(String) press.get("yearRef"),
											(String) press.get("imageUrl"),
											(String) press.get("pressIntro"),
											(String) press.get("saleRank"),
											(String) press.get("hotRank") });
				}
				mDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.log(e.getMessage());
			} finally {
				mDB.endTransaction();
				if (mDB != null)
					mDB.close();
			}
		}
	}

	/**
	 * False when there is no active network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null ? info.isAvailable() : false;
	}

	/**
	 * Starts the press-list request unless one is already running, in which case it only shows the
	 * loading toast; duration 0 is Toast.LENGTH_SHORT. Without a network it sets
	 * OrderStatus.status to 1 and asks whether to open network settings.
	 */
	final void fetchPressList() {
		if (isNetworkAvailable()) {
			if (pressListTask == null
					|| pressListTask.getStatus() != AsyncTask.Status.RUNNING) {
				params = null;
				// params holds a single pair, the method name, and is replaced before each task is
				// created.
				params = new String[1][2];
				params[0][0] = "method";
				params[0][1] = ApiConstants.PRESS_LIST_METHOD;
				pressListTask = new PressListTask(this,
						"http://press.example:7100/mobile.do");
				pressListTask.execute();
			} else {
				Toast.makeText(getApplicationContext(), StringIds.loading, 0)
						.show();
			}
		} else {
			OrderStatus.status = 1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
			builder.setPositiveButton("是", new NetworkSettingsYesListener(this))
					.setNegativeButton("否", new NetworkSettingsNoListener(this))
					.show();
		}
	}

	/**
	 * Handles the scanner started by onClick with request code 0; cancelled scans and other
	 * request codes are ignored. Only scanned text containing "http" is used: if its URL has a
	 * keywords query parameter, any running scan search is cancelled and a new one started for
	 * that keyword; otherwise the user is asked whether to open the URL in a browser.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				String url = intent.getStringExtra("SCAN_RESULT");
				System.out.println(url);
				if (url.indexOf("http") != -1) {
					Uri uri = Uri.parse(url);
					System.out.println(uri);
					if (uri != null) {
						params = null;
						params = new String[2][2];
						params[0][0] = "method";
						params[0][1] = ApiConstants.SCAN_SEARCH_METHOD;
						params[1][0] = "keywords";
						params[1][1] = uri.getQueryParameter("keywords");
						if (params[1][1] != null) {
							if (scanSearchTask != null
									&& scanSearchTask.getStatus() == AsyncTask.Status.RUNNING)
								scanSearchTask.cancel(true);
							scanSearchTask = new ScanSearchTask(this,
									"http://press.example:7100/mobile.do");
							scanSearchTask.execute();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle("扫描结果").setMessage(
									"是否通过浏览器打开 " + uri);
							builder.setPositiveButton("是",
									new ScanResultYesListener(this, uri))
									.setNegativeButton("否",
											new ScanResultNoListener(this))
									.show();
						}
					}
				}
			}
		}
	}

	/**
	 * One listener serves every button by comparing the clicked view. Sorting acts only when
	 * pressList has rows, and each sort button alternates: the first press sorts in place, the
	 * second reloads all rows in stored order, which also drops any category filter.
	 */
	@Override
	public void onClick(View v) {
		if (v == displayModeButton) {
			System.out.println("display_mode");
			// Switches between 0 and 1, then rebuilds so the other view becomes visible.
			if (displayMode == 0)
				displayMode = 1;
			else
				displayMode = 0;
			backTopButton.setVisibility(View.GONE);
			refreshableView.initHeader();
			refreshGoodsList();
		}
		
		if (v == scanButton) {
			// Request code 0 routes the scanner's answer to the branch in onActivityResult.
			startActivityForResult(new Intent("com.veltelio.android.zxing.SCAN"), 0);
		}
		
		// The popup opens only once loadCategories has found at least one category.
		if (v == cataButton && cataClasses != null)
			showCategoryPopup(v);
		if (v == sortBySalesButton) {
			System.out.println("title_sort_bysales_text");
			if (pressList.size() > 0) {
				if (sortSalesFlag) {
					Collections.sort(pressList, new SortBySalesComparator(this));
					sortSalesFlag = false;
				} else {
					loadPressesFromDb();
					sortSalesFlag = true;
				}
				backTopButton.setVisibility(View.GONE);
				refreshGoodsList();
			}
		}
		if (v == sortByPopularButton) {
			System.out.println("title_sort_bypopular_text");
			if (pressList.size() > 0) {
				if (sortPopularFlag) {
					Collections.sort(pressList, new SortByPopularComparator(
							this));
					sortPopularFlag = false;
				} else {
					// The two flags are independent: sort by sales, then by popularity, and a
					// second sales press reloads database order rather than sorting.
					loadPressesFromDb();
					sortPopularFlag = true;
				}
				backTopButton.setVisibility(View.GONE);
				refreshGoodsList();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for Back skips the default handling in super.onKeyDown and leaves the
		// event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
