/*
 * Shows a form to add or edit a delivery address, filled from the intent's addr_map when
 * action_type is 1. It also offers a province, city and district picker made of three wheels
 * backed by SQLite queries. The loaders share the selection indexes, the cursor fields and
 * cursorIndex. loadProvinces needs bindWheels and database to be set up first, and it calls
 * loadCities then loadAreas so each lower level matches the choice above it. getDistrictCode turns
 * the picked names into a code from a second database, saveResult reads the server reply, and
 * clicks go to listener classes that are given this activity.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.subscription.R;
import com.veltelio.android.subscription.common.OrderStatus;
import com.veltelio.android.db.DatabaseHelper;
import com.welvotec.yztdplug.wheelview.ArrayWheelAdapter;
import com.welvotec.yztdplug.wheelview.WheelView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/编辑地址信息界面
 */
public class Addr_add_activity extends Activity {
	private TextView titleView;
	private Button returnButton;
	private Button saveButton;
	private Button removeButton;

	TextView cityView;

	Intent intent;

	EditText nameEdit;
	EditText telEdit;
	EditText infoEdit;
	EditText zipEdit;

	/**
	 * 0 means adding a new address and 1 means editing one. The value comes from the action_type
	 * extra in onCreate and defaults to 0.
	 */
	int actionType = 0;
	/**
	 * Holds the address fields under keys such as name, tel and districtCode. It stays empty when
	 * adding and is replaced by the intent's addr_map when editing.
	 */
	HashMap addrMap = new HashMap();

	/**
	 * 地址选择器
	 */
	// 地址选择
	View pickerView;
	public static PendingTask pendingTask;

	String[] provinceNames;
	String[] cityNames;
	String[] areaNames;
	SQLiteDatabase database;

	private Cursor provinceCursor;
	private Cursor cityCursor;
	private Cursor areaCursor;

	// 地址的三级联动效果
	WheelView distWheel = null;
	WheelView cityWheel = null;
	WheelView provWheel = null;

	/**
	 * These are zero-based wheel selections. provinceIndex + 1 is bound as the provinces sid, and
	 * cityIndex is bound as the LIMIT offset when areas are loaded.
	 */
	int provinceIndex = 0;
	int cityIndex = 0;
	int areaIndex = 0;

	/**
	 * The write position shared by all three loaders while they fill their name arrays; each
	 * loader resets it to 0 before its loop.
	 */
	private int cursorIndex = 0;

	String[][] requestParams;

	/**
	 * 关闭游标
	 */
	final void closeCursors() {
		// Each cursor is set to null after closing, so a repeated call skips it.
		if (provinceCursor != null) {
			provinceCursor.close();
			provinceCursor = null;
		}
		if (cityCursor != null) {
			cityCursor.close();
			cityCursor = null;
		}
		if (areaCursor != null) {
			areaCursor.close();
			areaCursor = null;
		}
	}

	/**
	 * 加载城市
	 * 
	 * @param provIndex
	 */
	void loadCities(int provIndex) {
		// 加载省份对应的城市
		cityCursor = database
				.rawQuery(
						"SELECT substr(city,1,4) as city FROM cities WHERE provinceid=(SELECT provinceid FROM provinces WHERE sid=?);",
						new String[] { String.valueOf(provIndex + 1) });

		// The array is sized from getCount to match the rows walked below, and names arrive cut to
		// four characters by substr. The wheel is only updated when at least one row exists, so
		// with no rows cityNames becomes empty while the wheel keeps its old adapter.
		if (cityCursor != null) {
			cityNames = new String[cityCursor.getCount()];
			cursorIndex = 0;
			if (cityCursor.moveToFirst()) {
				do {
					cityNames[cursorIndex++] = cityCursor.getString(cityCursor
							.getColumnIndex("city"));
				} while (cityCursor.moveToNext());

				cityWheel.setAdapter(new ArrayWheelAdapter(cityNames));
				cityWheel.setVisibleItems(5);
				cityWheel.setCurrentItem(cityIndex);
			}
		}
	}

	/**
	 * 加载区/县 数据
	 * 
	 * @param provinceIndex
	 * @param cityIndex
	 */
	final void loadAreas(int provinceIndex, int cityIndex) {
		// The city is found as the cityIndex-th row (zero-based, LIMIT offset,1) among the
		// province's cities, so cityIndex has to follow the same row order loadCities shows. For
		// example, province 0 and city 2 bind sid 1 and offset 2. District names are cut to three
		// characters.
		areaCursor = database
				.rawQuery(
						"SELECT substr(area,1,3) as area FROM areas WHERE cityid=(SELECT cityid FROM cities WHERE provinceid=(SELECT provinceid FROM provinces WHERE sid=?) limit ?,1)",
						new String[] { String.valueOf(provinceIndex + 1),
								String.valueOf(cityIndex) });

		if (areaCursor != null) {
			areaNames = new String[areaCursor.getCount()];
			cursorIndex = 0;
			if (areaCursor.moveToFirst()) {
				do {
					areaNames[cursorIndex++] = areaCursor.getString(areaCursor
							.getColumnIndex("area"));
				} while (areaCursor.moveToNext());

				distWheel.setAdapter(new ArrayWheelAdapter(areaNames));
				distWheel.setVisibleItems(5);
				distWheel.setCurrentItem(areaIndex);
			}
		}
	}

	/**
	 * 处理地址操作的返回结果
	 */
	boolean saveResult(String jsonStr) throws JSONException {
		// Returns true only when returnCode is 0000. Any other code shows errorDesc in a toast,
		// sets OrderStatus.dataState to 2 and returns false. A reply that is not valid JSON throws
		// JSONException to the caller.
		boolean result = true;
		JSONObject json = new JSONObject(jsonStr);
		System.out.println("returncode=" + json.optString("returnCode"));

		if (json.optString("returnCode") != null
				&& json.optString("returnCode").equals("0000")) {
			System.out.println("operate address success.");
		} else {
			Toast.makeText(getApplicationContext(),
					json.optString("errorDesc"), Toast.LENGTH_LONG).show();
			OrderStatus.dataState = 2;// 需要重新设置数据
			result = false;
		}
		return result;
	}

	/**
	 * 绑定三级联动各项
	 */
	final void bindWheels() {
		// pickerView must already be inflated, and this must run before loadProvinces, which uses
		// all three wheels.
		distWheel = (WheelView) pickerView.findViewById(R.id.pick_dist);
		cityWheel = (WheelView) pickerView.findViewById(R.id.pick_city);
		provWheel = (WheelView) pickerView.findViewById(R.id.pick_prov);
	}

	/**
	 * 从DB中加载省份信息
	 */
	final void loadProvinces() {
		// Province names are cut to their first two characters.
		provinceCursor = database.rawQuery(
				"SELECT substr(province,1,2) as province FROM provinces;",
				null);
		// 直接返回的游标不为空
		if (provinceCursor != null) {
			// 设置实际的省份个数
			provinceNames = new String[provinceCursor.getCount()];

			cursorIndex = 0;
			if (provinceCursor.moveToFirst()) {
				do {
					provinceNames[cursorIndex++] = provinceCursor
							.getString(provinceCursor
									.getColumnIndex("province"));
				} while (provinceCursor.moveToNext());

				// Cities and districts are loaded for the current indexes before the wheels are
				// filled, so all three levels start out consistent.
				loadCities(provinceIndex);
				loadAreas(provinceIndex, cityIndex);

				distWheel.setAdapter(new ArrayWheelAdapter(areaNames));
				distWheel.setVisibleItems(5);
				distWheel.setCurrentItem(areaIndex);

				cityWheel.setAdapter(new ArrayWheelAdapter(cityNames));
				cityWheel.setVisibleItems(5);
				cityWheel.setCurrentItem(cityIndex);

				provWheel.setAdapter(new ArrayWheelAdapter(provinceNames));
				provWheel.setVisibleItems(5);
				provWheel.setCurrentItem(provinceIndex);

				// 添加change事件
				WheelChangeListener change = new WheelChangeListener(this);
				provWheel.addChangingListener(change);

				// 添加change事件
				cityWheel.addChangingListener(change);

				WheelScrollListener scrollListener = new WheelScrollListener(
						this);
				provWheel.addScrollingListener(scrollListener);

				// 添加滚动事件
				cityWheel.addScrollingListener(scrollListener);
			}
		}
	}

	/**
	 * 获取行政区划代码
	 * 
	 * @return
	 */
	final String getDistrictCode() {
		String districtCode = "";
		// Uses the picker's choice once it has been loaded. Otherwise it falls back to the
		// districtCode stored in addrMap, which is null for a new address that was never picked.
		if (provinceNames != null && areaNames != null) {
			String provinceName = provinceNames[provinceIndex];
			String areaName = areaNames[areaIndex];
			// 从org_district表中匹配行政区划码
			SQLiteDatabase db = SQLiteDatabase
					.openOrCreateDatabase(DatabaseHelper
							.getDatabaseDir(getApplicationContext()) + "/" + "cpst.db",
							null);
			// Matches on two-character prefixes, so names starting AB and CD bind AB% and CD%. The
			// first matching row wins, and no match leaves the result as an empty string.
			Cursor c = db
					.rawQuery(
							"SELECT district_code FROM org_district WHERE province_name like ? and county_name like ? LIMIT 1;",
							new String[] { provinceName.substring(0, 2) + "%",
									areaName.substring(0, 2) + "%" });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				districtCode = c.getString(c.getColumnIndex("district_code"));
			}
			c.close();
			db.close();
		} else {
			districtCode = (String) addrMap.get("districtCode");
		}
		return districtCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_add_activity);

		intent = getIntent();

		// 操作标识
		actionType = intent.getIntExtra("action_type", 0);

		// 设置标题和按钮
		titleView = (TextView) findViewById(R.id.activity_title);

		cityView = (TextView) findViewById(R.id.addr_user_city);
		nameEdit = (EditText) findViewById(R.id.addr_user_name);
		telEdit = (EditText) findViewById(R.id.addr_user_tel);
		infoEdit = (EditText) findViewById(R.id.addr_user_info);
		zipEdit = (EditText) findViewById(R.id.addr_user_zip);
		returnButton = (Button) findViewById(R.id.btn_return);
		saveButton = (Button) findViewById(R.id.btn_right);

		// 显示退出按钮
		returnButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		returnButton.setText(getString(R.string.btn_return));
		saveButton.setText(getString(R.string.btn_save));

		// 新增地址
		if (actionType == 0) {
			titleView.setText(getString(R.string.addr_adding_new));
		} else if (actionType == 1) {// 修改地址
			titleView.setText(getString(R.string.addr_adding_modify));
			// 地址信息
			addrMap = (HashMap) intent.getSerializableExtra("addr_map");

			nameEdit.setText((CharSequence) addrMap.get("name"));
			telEdit.setText((CharSequence) addrMap.get("tel"));
			
			// 省份
			String address1 = (String) addrMap.get("provinceName");

			// 城市
			if (addrMap.get("cityName") != null) {
				// A missing cityName leaves the label as province and county joined by one space.
				// countyName is always appended.
				address1 = address1 + " " + (String) addrMap.get("cityName");
			}
			// 区县
			address1 = address1 + " " + (String) addrMap.get("countyName");
			System.out.println(address1);
			cityView.setText(address1);
			
			infoEdit.setText((CharSequence) addrMap.get("detailAddress"));
			zipEdit.setText((CharSequence) addrMap.get("zipCode"));

			// 显示删除
			removeButton = (Button) findViewById(R.id.addr_remove_btn);
			// The remove button is shown and wired only in edit mode.
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(new RemoveAddressListener(this));
		}

		// 地址选择
		cityView.setClickable(true);
		// 增加单击事件
		cityView.setOnClickListener(new PickAddressListener(this));

		// 返回
		returnButton.setOnClickListener(new AddReturnListener(this));
		// 保存
		saveButton.setOnClickListener(new SaveAddressListener(this));
	}
}
