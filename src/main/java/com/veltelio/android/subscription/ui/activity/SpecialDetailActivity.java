/*
 * Shows a list of press entries passed in by intent, lets the user pick a delivery address, and
 * then sends an order request to the server. onCreate reads the "para" map and the account and
 * password extras, binds the views and calls updateView, which parses the "pressContent" JSON into
 * pressList and sums quantity and face value. When the address picker returns with request code 2,
 * onActivityResult builds requestParams from the chosen address, the account, the password and
 * session values, then starts a ConfirmOrderTask held in a static field. handleConfirmResponse and
 * handleSubmitResponse read returnCode from the server JSON, keep orderNo on success and otherwise
 * write a code into OrderStatus.value.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.StringIds;
import com.veltelio.android.subscription.adapter.PressListAdapter;
import com.veltelio.android.subscription.common.Constants;
import com.veltelio.android.subscription.common.OrderStatus;

public class SpecialDetailActivity extends Activity
{
	private HashMap params;
	private TextView titleView;
	private Button returnButton;
	private ListView listView;
	private ArrayList pressList;
	/**
	 * Running totals filled by parsePressList and shown by updateView; they add to whatever the
	 * fields already hold.
	 */
	private double totalFaceValue;
	private int totalQuantity = 0;
	private TextView quantityText;
	private TextView totalText;
	Button submitButton;
	private TextView attentionText;
	
	RelativeLayout addresseeLayout;
	RelativeLayout addresseeDetailLayout;
	TextView addresseeName;
	TextView addresseeAddress;
	TextView addresseePhone;
	/**
	 * One row per request parameter: column 0 holds the name and column 1 the value; rebuilt on
	 * every address selection.
	 */
	String[][] requestParams;
	String account;
	String password;
	String orderNo;
	private String availableDistricts;
	
	HashMap addressMap;
	
	/**
	 * Static, so they are shared by every instance; a new address selection can cancel a confirm
	 * task started earlier.
	 */
	public static ConfirmOrderTask confirmTask;
	public static SubmitOrderTask submitTask;
	
	/**
	 * On a JSON parse error it returns and leaves the list and counters untouched; the adapter and
	 * totals are set only when at least one entry was parsed.
	 */
	private void updateView()
	{
		try 
		{
			parsePressList((String) params.get("pressContent"));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return;
		}
		if(pressList.size() > 0)
		{
			PressListAdapter adapter = new PressListAdapter(this, pressList);
			listView.setAdapter(adapter);
			quantityText.setText(String.valueOf(totalQuantity));
			totalText.setText(String.valueOf(totalFaceValue));
		}
	}
	
	/**
	 * Each array element becomes a 12-key map read with optString, so a missing key is stored as
	 * an empty string rather than failing.
	 */
	private void parsePressList(String jsonString) throws JSONException
	{
		pressList = new ArrayList();
		JSONArray jsonArray = new JSONArray(jsonString);
		int length = jsonArray.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				HashMap map = new HashMap(12);

				JSONObject jObj = jsonArray.getJSONObject(i);
				map.put("pressCode", jObj.optString("pressCode"));
				map.put("pressName", jObj.optString("pressName"));
				map.put("beginMonth", jObj.optString("beginMonth"));
				map.put("endMonth", jObj.optString("endMonth"));
				map.put("beginIssue", jObj.optString("beginIssue"));
				map.put("endIssue", jObj.optString("endIssue"));
				map.put("itemCount", jObj.optString("itemCount"));
				map.put("validYear", jObj.optString("validYear"));
				map.put("availValue", jObj.optString("availValue"));
				map.put("faceValue", jObj.optString("faceValue"));
				map.put("imageUrl", jObj.optString("imageUrl"));
				map.put("publiserName", jObj.optString("publiserName"));
				pressList.add(map);
				// An empty itemCount is skipped and a missing faceValue adds 0. For example,
				// entries {itemCount "3", faceValue 12.5} and {itemCount "", no faceValue} give
				// totalQuantity 3 and totalFaceValue 12.5.
				if(jObj.optString("itemCount").length() > 0)
				{
					totalQuantity += Integer.parseInt(jObj.optString("itemCount"));
				}
				totalFaceValue += jObj.optDouble("faceValue", 0);
			}
		} else {
			// An empty array leaves pressList empty and shows a toast, so updateView skips the
			// adapter.
			Toast.makeText(this, "专用单内容不正常，请联系发行方", Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}
	
	/**
	 * The yes and no buttons get DialogRunPositive and DialogRunNegative, each built with this
	 * activity.
	 */
	final void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("是否确定提交订单?");
		builder.setPositiveButton("是", new DialogRunPositive(this))
				.setNegativeButton("否", new DialogRunNegative(this)).show();
	}
	
	/**
	 * Only the exact code "0000" counts as success. Any other value, including an absent field
	 * (read as an empty string), sets OrderStatus.value to 4.
	 */
	final void handleConfirmResponse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		System.out.println("returncode=" + json.optString("returnCode"));
		if (json.optString("returnCode") != null
				&& json.optString("returnCode").equals("0000")) {
			System.out.println("special confirm success.");
		} else {
			OrderStatus.value = 4;
		}
	}
	
	/**
	 * As with the confirm response, but on "0000" the server's orderNo is stored, and on any other
	 * code OrderStatus.value becomes 5.
	 */
	final void handleSubmitResponse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		System.out.println("returncode=" + json.optString("returnCode"));
		if (json.optString("returnCode") != null
				&& json.optString("returnCode").equals("0000")) {
			orderNo = json.optString("orderNo");
			System.out.println("special submit success.");
		} else {
			OrderStatus.value = 5;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK is handled; every other result is ignored.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				addressMap = (HashMap) data.getSerializableExtra("addr_map");
				// Returns before anything is built or sent if the address map, its userAddressId,
				// the account or the password is missing.
				if (addressMap == null || addressMap.get("userAddressId") == null
						|| account == null || password == null) {
					System.out.println("address select error!");
					return;
				}

				// 请求参数：每行为 {参数名, 参数值}
				requestParams = new String[8][5];
				requestParams[0][0] = "method";
				requestParams[0][1] = Constants.method;
				requestParams[1][0] = "userAddressId";
				requestParams[1][1] = (String) addressMap.get("userAddressId");
				requestParams[2][0] = "ticketCode";
				requestParams[2][1] = account;
				requestParams[3][0] = "ticketPassword";
				requestParams[3][1] = password;
				requestParams[4][0] = "uid";
				requestParams[4][1] = UserSession.getInstance(getApplicationContext())
						.getUid();
				requestParams[5][0] = "loginToken";
				requestParams[5][1] = UserSession.getInstance(getApplicationContext())
						.getLoginToken();
				requestParams[6][0] = "extUid";
				requestParams[6][1] = UserSession.getInstance(getApplicationContext())
						.getExtUid();
				requestParams[7][0] = "sign";
				requestParams[7][1] = UserSession.getInstance(getApplicationContext())
						.getSign();
				// Logs the first five pairs, with the password value replaced by asterisks.
				System.out.println(requestParams[0][0] + "=" + requestParams[0][1]
						+ "&" + requestParams[1][0] + "=" + requestParams[1][1]
						+ "&" + requestParams[2][0] + "=" + requestParams[2][1]
						+ "&" + requestParams[3][0] + "=***"
						+ "&" + requestParams[4][0] + "=" + requestParams[4][1]);
				// A confirm still running is cancelled before the static reference is replaced, so
				// only the latest address choice continues.
				if (confirmTask != null
						&& confirmTask.getStatus() == AsyncTask.Status.RUNNING) {
					confirmTask.cancel(true);
				}
				confirmTask = new ConfirmOrderTask(this, "http://subscription.example:7100/mobile.do");
				// The task gets no execute arguments; it is built with this activity and the
				// endpoint instead.
				confirmTask.execute(new String[0]);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layout.special_detail);
		Intent intent = getIntent();
		params = new HashMap();
		// The intent must carry the "para" map, because availableDistricts and pressContent are
		// read from it right away.
		params = (HashMap) intent.getSerializableExtra("para");
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		availableDistricts = (String) params.get("availableDistricts");
		System.out.println("availableDistricts" + availableDistricts);
		System.out.println("pressContent" + (String) params.get("pressContent"));
		
		
		titleView = (TextView)findViewById(Id.activity_title);
		titleView.setText(getString(StringIds.SpecialDetail));
		returnButton = (Button)findViewById(Id.btn_return);
		returnButton.setText(getString(StringIds.btn_return));
		listView = (ListView)findViewById(Id.special_list_view);
		quantityText = (TextView)findViewById(Id.cart_list_quantity);
		totalText = (TextView)findViewById(Id.cart_list_total);
		addresseeLayout = (RelativeLayout) findViewById(Id.fill_order_addressee_rl);
		addresseeDetailLayout = (RelativeLayout) findViewById(Id.fill_order_addressee_detail_rl);
		addresseeName = (TextView) findViewById(Id.fill_order_addressee_name);
		addresseeAddress = (TextView) findViewById(Id.fill_order_addressee_address);
		addresseePhone = (TextView) findViewById(Id.fill_order_addressee_phone);
		submitButton = (Button) findViewById(Id.cart_list_clearing);
		submitButton.setText(getString(StringIds.fillOrder_submit));
		// The submit button starts disabled.
		submitButton.setEnabled(false);
		attentionText = (TextView) findViewById(Id.attention_content);
		attentionText.setText(availableDistricts);
		
		// Called only after all views are bound, because it writes into listView and the two total
		// fields.
		updateView();
		
		returnButton.setOnClickListener(new WeakClickListener3(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		addresseeLayout.setOnClickListener(new AddresseeClickListener(this));
		addresseeDetailLayout.setOnClickListener(new AddresseeDetailClickListener(this));
		
	}
}
