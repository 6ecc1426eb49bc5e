/*
 * Lists the signed-in user's saved addresses. onCreate checks the session and either starts login
 * or fills requestParams and runs an AddressFetchTask, and onActivityResult repeats that fetch
 * after login returns. parseAddresses turns the server's JSON into the addresses list of string
 * maps, and setupList binds that list to the ListView with an item click listener. The static
 * addressTask lets a new fetch cancel one still running.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.R;
import com.veltelio.android.subscription.adapter.AddressListAdapter;
import com.veltelio.android.subscription.common.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理主界面
 */
public class Addr_manage_activity extends Activity {
	private TextView titleView;
	private Button returnButton;
	private Button addButton;

	private ListView addrListView;

	/**
	 * Each element is a HashMap of one address's fields, keyed by the JSON field names.
	 */
	ArrayList addresses = new ArrayList();
	/**
	 * Static, so a running fetch stays reachable from any instance of this screen and can be
	 * cancelled before a new one starts.
	 */
	public static AddressFetchTask addressTask;

	/**
	 * totalAmount, pressCodes and recommend are read from the launching intent in onCreate.
	 */
	String totalAmount;
	ArrayList pressCodes;
	int recommend;

	private UserSession session;

	public String userId = "";

	String[][] requestParams;

	/**
	 * Compared with the incoming request code in onActivityResult to recognise the login result.
	 */
	private int requestCode = 5;

	final void setupList() {
		AddressListAdapter adapter = new AddressListAdapter(this, addresses);
		System.out.println("list item adapter size is " + adapter.getCount());

		addrListView.setAdapter(adapter);
		addrListView.setOnItemClickListener(new AddressItemClickListener(this));
	}

	/**
	 * 解析地址信息
	 */
	final void parseAddresses(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		// On success the earlier entries are cleared first, so a refetch replaces the list instead
		// of appending to it. On failure the list is left as it was and errorDesc is shown.
		if (json.optString("returnCode") != null
				&& json.optString("returnCode").equals("0000")) {
			if (addresses.size() > 0) {
				addresses.clear();
			}
			// The addresses field is read as a string and then parsed as an array; if the key is
			// missing, JSONException escapes the method.
			JSONArray addrsObj = new JSONArray(json.optString("addresses"));
			for (int i = 0; i < addrsObj.length(); i++) {
				// A bad element is logged and skipped so the rest still load. For example, if
				// element 1 of 3 is not an object, two addresses are added.
				try {
					JSONObject addr = addrsObj.getJSONObject(i);
					HashMap map = new HashMap();
					map.put("userAddressId", addr.optString("userAddressId"));
					map.put("name", addr.optString("name"));
					map.put("tel", addr.optString("tel"));
					map.put("provinceCode", addr.optString("provinceCode"));
					map.put("provinceName", addr.optString("provinceName"));
					map.put("cityCode", addr.optString("cityCode"));
					map.put("cityName", addr.optString("cityName"));
					map.put("districtCode", addr.optString("districtCode"));
					map.put("countyName", addr.optString("countyName"));
					map.put("detailAddress", addr.optString("detailAddress"));
					map.put("isProceed", addr.optString("isProceed"));
					// 邮编
					map.put("zipCode", addr.optString("zipCode"));

					addresses.add(map);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("catch Exception index=" + i);
				}
			}
		} else {
			String errorDesc = json.optString("errorDesc");
			System.out.println("errorDesc " + " " + errorDesc);
			Toast.makeText(this, errorDesc, Toast.LENGTH_LONG).show();
		}
	}

	// 登录回调事件处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result refreshes the list, even one whose request code is not the login code.
		// Only a matching code also handles the login data and assigns the new uid to the cart. A
		// failed login result closes this screen.
		if (resultCode == RESULT_OK) {
			if (this.requestCode == requestCode) {
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				UserSession.handleLoginResult(this, data);

				CartActivity.assignUidToCart(UserSession.getInstance(this)
						.getUid(), this.getApplicationContext());
			}

			session = UserSession.getInstance(this.getApplicationContext());
			// 参数
			requestParams = null;
			// Five key/value rows are filled: method, uid, loginToken, extUid and sign, all taken
			// from the freshly read session.
			requestParams = new String[5][2];
			requestParams[0][0] = "method";
			requestParams[0][1] = ApiConstants.METHOD_ADDRESS_LIST;
			requestParams[1][0] = "uid";
			requestParams[1][1] = session.getUid();
			requestParams[2][0] = "loginToken";
			requestParams[2][1] = session.getLoginToken();
			requestParams[3][0] = "extUid";
			requestParams[3][1] = session.getExtUid();
			requestParams[4][0] = "sign";
			requestParams[4][1] = session.getSign();

			// 如果线程正在运行
			if (addressTask != null
					&& addressTask.getStatus() == AsyncTask.Status.RUNNING) {
				addressTask.cancel(true);
			}

			// 执行
			addressTask = new AddressFetchTask(this,
					"http://api.subscription.example:7100/mobile.do");
			addressTask.execute();
		} else if (this.requestCode == requestCode) {
			Toast.makeText(this, "登录失败,请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_list);

		session = UserSession.getInstance(this);
		userId = session.getUid();

		totalAmount = getIntent().getStringExtra("totalAmount");

		pressCodes = new ArrayList();
		pressCodes = getIntent().getStringArrayListExtra("pressCodes");

		recommend = getIntent().getIntExtra("recommend", 0);

		titleView = (TextView) findViewById(R.id.activity_title);
		returnButton = (Button) findViewById(R.id.btn_return);
		addButton = (Button) findViewById(R.id.btn_right);
		// 显示退出按钮
		returnButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);

		addrListView = (ListView) findViewById(R.id.addrlist);

		// 设置标题和按钮的文字
		titleView.setText(getString(R.string.address_manage));
		returnButton.setText(getString(R.string.btn_return));
		addButton.setText(getString(R.string.btn_add));

		returnButton.setOnClickListener(new ManageReturnListener(this));
		addButton.setOnClickListener(new AddAddressListener(this));

		// 用户登录验证
		if (session == null || "".equals(session.getLoginToken())
				|| "".equals(session.getUid())) {
			CartActivity.startSystemLogin(this);
		} else {
			// 参数
			requestParams = null;
			// Same parameters as after login, except that uid comes from userId, read at the start
			// of onCreate.
			requestParams = new String[5][2];
			requestParams[0][0] = "method";
			requestParams[0][1] = ApiConstants.METHOD_ADDRESS_LIST;
			requestParams[1][0] = "uid";
			requestParams[1][1] = userId;
			requestParams[2][0] = "loginToken";
			requestParams[2][1] = session.getLoginToken();
			requestParams[3][0] = "extUid";
			requestParams[3][1] = session.getExtUid();
			requestParams[4][0] = "sign";
			requestParams[4][1] = session.getSign();

			// 如果线程正在运行
			if (addressTask != null
					&& addressTask.getStatus() == AsyncTask.Status.RUNNING) {
				addressTask.cancel(true);
			}

			// 执行
			addressTask = new AddressFetchTask(this,
					"http://api.subscription.example:7100/mobile.do");
			addressTask.execute();
		}
	}
}
