/*
 * Builds the order-filling screen from the pressCodes list and total passed in the launching
 * Intent, loads the current user's matching rows from a local SQLite database into the order list,
 * and submits the order once an address comes back. onCreate reads the session uid before calling
 * initViews and then initAdapters, because loadCartItems filters rows by uid and initAdapters
 * needs the views and pressCodes that initViews sets. Clicks are handled by OrderClickListener
 * instances bound to this activity. onActivityResult has two paths: request code 10000 carries a
 * payment result and opens MyOrderActivity, while any other successful result is treated as a
 * chosen address, which fills the addressee views, builds requestParams and starts
 * SubmitOrderTask2.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.model.CartItem;
import com.veltelio.android.log.AppLog;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.util.FormatUtil;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.common.ApiConstants;
import com.veltelio.android.subscription.adapter.CartAdapter2;
import com.veltelio.android.subscription.adapter.GiftCardAdapter;

/**
 * 填写订单页的Activity。显示在购物车页选择的商品、发票信息、收货人信息和合计金额，并提供提交订单按钮。
 * 
 * 该页面对应布局fill_order_activity。
 *
 */
public class FillOrderActivity extends Activity {
	
	/**
	 * 显示订单详细信息的ListView。
	 */
	private ListView orderListView;

	/**
	 * 显示该页面标题的View。
	 */
	private TextView titleView;
	
	/**
	 * 显示合计价格的View。
	 */
	TextView totalView;
	
	/**
	 * 提交订单的按钮。
	 */
	Button submitBtn;
	
	/**
	 * 选择收货人时点击的布局。
	 */
	RelativeLayout addresseeLayout;
	
	/**
	 * 显示收货人详细信息的布局。
	 */
	RelativeLayout addresseeDetailLayout;
	
	/**
	 * 显示收货人名字的TextView。
	 */
	private TextView addresseeName;
	
	/**
	 * 显示收货人地址的TextView。
	 */
	private TextView addresseeAddress;
	
	/**
	 * 显示收货人电话的TextView。
	 */
	private TextView addresseePhone;
	
	/**
	 * 存储收货人Id的TextView。
	 */
	TextView addressIdView;
	
	/**
	 * 购物车页传入的商品pressCode列表。
	 */
	private ArrayList pressCodes;
	
	/**
	 * 存储用户的session信息。
	 */
	UserSession userSession;
	
	/**
	 * 商品被选择的checkbox，在订单页面设为不可见。
	 */
	private CheckBox cartItemCheckBox;
	
	/**
	 * 开始时间按钮，在订单页面设为不可见。
	 */
	private ImageButton periodStartBtn;
	
	/**
	 * 结束时间按钮，在订单页面设为不可见。
	 */
	private ImageButton periodEndBtn;
	
	/**
	 * 订数的减号按钮，在订单页面设为不可见。
	 */
	private ImageButton quantityCutBtn;
	
	/**
	 * 订数的加号按钮，在订单页面设为不可见。
	 */
	private ImageButton quantityPlusBtn;
	
	/**
	 * 购物车列表项的布局。
	 */
	private View cartListView;

	/**
	 * 提交订单的请求参数。
	 */
	static String[][] requestParams;
	
	/**
	 * 订单商品列表的Adapter。
	 */
	CartAdapter2 orderAdapter;

	
	/**
	 * 发票勾选框。
	 */
	CheckBox invoiceCheckBox;
	
	/**
	 * 发票详情布局。
	 */
	RelativeLayout invoiceDetailLayout;
	
	/**
	 * 显示和隐藏商品列表的布局。
	 */
	RelativeLayout itemsShowLayout, itemsHideLayout;
	
	/**
	 * 礼品卡布局和添加礼品卡的布局。
	 */
	RelativeLayout giftcardLayout, giftcardAddLayout;
	
	/**
	 * 提交添加礼品卡与礼品卡密码的提交按钮。
	 */
	Button giftcardSubmitBtn;
	
	/**
	 * 添加礼品卡和收起礼品卡的按钮。
	 */
	ImageButton giftcardAddBtn, giftcardHideBtn;
	
	/**
	 * 写入礼品卡编号的EditText和写入礼品卡密码的EditText。
	 */
	EditText giftcardItemNo, giftcardPwd;
	
	/**
	 * 写入发票文本内容的EditText。
	 */
	EditText invoiceEdit;
	
	/**
	 * 礼品卡列表的Adapter。
	 */
	static GiftCardAdapter giftcardAdapter;
	
	/**
	 * 礼品卡列表。
	 */
	static ListView giftcardList;
	
	/**
	 * 日志标识。
	 */
	String logTag = "FillOrderActivity TAG";

	/**
	 * 存储按照购物车提供的Press_code查询数据库得到的详细订购商品的信息。
	 */
	ArrayList cartItems = new ArrayList();
	
	/**
	 * 当前用户的uid，提交订单时使用。
	 */
	String uid = "";
	
	/**
	 * 根据提供的pressCode列表从数据库获取订购的商品信息。
	 * 
	 * @param pressCodes 购物车详情项所属的商品PressCode列表。
	 * @param appContext 应用的Context。
	 * @return 商品的详情列表，提供给订单页的ListView作为CartAdapter的List。
	 */
	private ArrayList loadCartItems(ArrayList pressCodes, Context appContext) {
		// This local list shadows the cartItems field; initAdapters assigns the returned list to
		// the field.
		ArrayList cartItems = new ArrayList();
		
		Cursor cursor =null;
		// The path joins the directory from DatabaseHelper with the fixed file name cpst.db; the
		// database is opened before the try, so a failure to open it is thrown out of this method
		// rather than caught below.
		String dbPath = DatabaseHelper.getDatabaseDir(appContext) + "/"
				+ "cpst.db";
		
		SQLiteDatabase database = null;
		database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		try {
			// The null check sits in the loop condition, so a null pressCodes list skips the loop
			// and an empty list is returned.
			for (int i = 0;pressCodes != null && i < pressCodes.size(); i++) {
				// One query runs per pressCode, and every row with that pressCode and the
				// current uid is added. A pressCode that appears twice in the list adds its rows
				// twice.
				cursor = database.rawQuery("select * from user_cart where pressCode = ? and uid = ? ",
							new String[] { (String) pressCodes.get(i), this.uid });

				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						CartItem cartItem = new CartItem();

						String pressCode = cursor.getString(cursor.getColumnIndex("pressCode")); 
						cartItem.setPressCode(pressCode);
						String pressName = cursor.getString(cursor.getColumnIndex("pressName"));
						cartItem.setPressName(pressName);
						String publisherName = cursor.getString(cursor
								.getColumnIndex("publiserName"));
						cartItem.setPublisherName(publisherName);
						String businessMoney = cursor.getString(cursor
								.getColumnIndex("businessMoney"));
						cartItem.setBusinessMoney(businessMoney);
						String webPrefMoney = cursor.getString(cursor
								.getColumnIndex("webPrefMoney"));
						cartItem.setWebPrefMoney(webPrefMoney);
						String pressIntro = cursor.getString(cursor.getColumnIndex("pressIntro"));
						cartItem.setPressIntro(pressIntro);
						String year = cursor.getString(cursor.getColumnIndex("year"));
						cartItem.setYear(year);
						// itemCount and issueCount are read as ints, while every other column is
						// read as a string and stored unchanged.
						int itemCount = cursor.getInt(cursor.getColumnIndex("itemCount"));

						cartItem.setItemCount(itemCount);
						int issueCount = cursor.getInt(cursor.getColumnIndex("issueCount"));
						cartItem.setIssueCount(issueCount);
						String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
						cartItem.setStartDate(startDate);
						String endDate = cursor.getString(cursor.getColumnIndex("endDate"));
						cartItem.setEndDate(endDate);
						// This local uid shadows the field; the query already limits rows to
						// this.uid.
						String uid = cursor.getString(cursor.getColumnIndex("uid"));
						cartItem.setUid(uid);
						String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
						cartItem.setImageUrl(imageUrl);
						
						cartItems.add(cartItem);
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole loop, but the rows added before it are kept and
			// returned.
			e.printStackTrace();
		}

		// Cleanup runs after the try and catch, so it also runs when an exception was caught
		// above.
		if (cursor != null) {
			cursor.close();
		}
		if(database != null){
			database.close();
		}
		return cartItems;
	}
	

	/**
	 * 按所有项的高度设置ListView的高度。
	 * 
	 * @param listView 进行设置高度的ListView。
	 * @param adapter ListView使用的Adapter。
	 */
	public static void setListViewHeight(ListView listView, GiftCardAdapter adapter){
		// A null adapter leaves the ListView's height unchanged.
		if(adapter == null)
			return;
		else{
			int totalHeight = 0;
			for(int i = 0; i < adapter.getCount(); i++){
				// Each row is built with no recycled view and measured with unspecified size, and
				// the heights are summed; for example three rows of 100 px with a 2 px divider
				// give 300 + 2 × 2 = 304 px.
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers are counted one fewer than rows; with zero rows the result is 0 plus the
			// divider height times -1.
			params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
	} }

	/**
	 * 初始化ListView的Adapter等。
	 */
	public void initAdapters() {
		// These views are looked up in cartListView, the cart_list layout that initViews inflates
		// with no parent.
		cartItemCheckBox = (CheckBox)cartListView.findViewById(Id.cart_item_checkbox);
		periodStartBtn = (ImageButton) cartListView.findViewById(Id.cart_item_period_start_btn);
		periodEndBtn = (ImageButton)cartListView.findViewById(Id.cart_item_period_end_btn);
		quantityCutBtn = (ImageButton)cartListView.findViewById(Id.cart_item_quantity_cut);
		quantityPlusBtn = (ImageButton)cartListView.findViewById(Id.cart_item_quantity_plus);
		
		cartItemCheckBox.setVisibility(View.GONE);
		periodStartBtn.setVisibility(View.GONE);
		periodEndBtn.setVisibility(View.GONE);
		quantityCutBtn.setVisibility(View.GONE);
		quantityPlusBtn.setVisibility(View.GONE);
				
		// loadCartItems filters by this.uid, so onCreate must set uid before this call.
		cartItems = loadCartItems(pressCodes, getApplicationContext());
		orderAdapter = new CartAdapter2(this, cartItems);
		// giftcardAdapter is static, so each new instance of this activity replaces the adapter
		// shared by the class.
		giftcardAdapter = new GiftCardAdapter(this);
		
		orderListView.setAdapter(orderAdapter);
		giftcardList.setAdapter(giftcardAdapter);
	}
	
	/**
	 * 订单页的views的init操作。设置提示语并为控件注册点击侦听器。
	 */
	public void initViews() {
		setContentView(Layout.fill_order_activity);
		
		// The total may arrive with a ￥ sign; it is stripped before parsing and added back after
		// formatting, for example "￥12.5" is parsed as 12.5 and shown with ￥ again.
		String totalAmount = this.getIntent().getStringExtra("totalAmount");
		pressCodes = new ArrayList();
		// This replaces the list created on the line above; when the extra is absent the value is
		// null, which loadCartItems handles by returning an empty list.
		pressCodes = this.getIntent().getStringArrayListExtra("pressCodes");
		
		cartListView = LayoutInflater.from(this).inflate(Layout.cart_list, null);
		titleView = (TextView) this.findViewById(Id.fill_order_title);
		totalView = (TextView) this.findViewById(Id.fill_order_total);
		submitBtn = (Button) this.findViewById(Id.fill_order_submit);
		orderListView = (ListView) this.findViewById(Id.fill_order_list_view);

		titleView.setText("填写订单");
		submitBtn.setText("提交订单");
		// Header and footer are added here, before initAdapters calls setAdapter, the order
		// ListView requires on older Android versions.
		orderListView.addHeaderView(LayoutInflater.from(this).inflate(Layout.fill_order_header,
						null));
		orderListView.addFooterView(LayoutInflater.from(this).inflate(Layout.fill_order_footer,
						null));
		// Without a totalAmount extra the total view keeps its layout text; a non-numeric value
		// makes Double.valueOf throw NumberFormatException.
		if (totalAmount != null)
			totalView.setText("￥" + FormatUtil.formatPrice(Double.valueOf(totalAmount.replace("￥", ""))));

		invoiceDetailLayout = (RelativeLayout) findViewById(Id.fill_order_invoice_detail_rl);
		itemsShowLayout = (RelativeLayout) findViewById(Id.fill_order_items_list_show_rl);
		itemsHideLayout = (RelativeLayout) findViewById(Id.fill_order_items_list_hide_rl);
		giftcardLayout = (RelativeLayout) findViewById(Id.fill_order_giftcard_rl);
		giftcardAddLayout = (RelativeLayout) findViewById(Id.fill_order_giftcard_add_rl);
		
		giftcardSubmitBtn = (Button)findViewById(Id.fill_order_giftcard_submit_btn);
		giftcardAddBtn = (ImageButton)findViewById(Id.fill_order_giftcard_add);
		giftcardHideBtn = (ImageButton)findViewById(Id.fill_order_giftcard_hide);
		giftcardItemNo = (EditText)findViewById(Id.fill_order_giftcard_item_no);
		giftcardPwd = (EditText)findViewById(Id.fill_order_giftcard_pwd);
		invoiceEdit = (EditText)findViewById(Id.fill_order_invoice_edittext);
		giftcardList = (ListView)findViewById(Id.fill_order_giftcard_list);
		// Both gift card fields start empty each time the views are set up.
		giftcardItemNo.setText(""); giftcardPwd.setText("");
		
		addressIdView = (TextView)findViewById(Id.fill_orderAddress_id);
		invoiceCheckBox =(CheckBox)findViewById(Id.fill_order_invoice_checkbox);
		addresseeLayout = (RelativeLayout) this.findViewById(Id.fill_order_addressee_rl);
		addresseeDetailLayout = (RelativeLayout)this.findViewById(Id.fill_order_addressee_detail_rl);
		addresseeName = (TextView) this.findViewById(Id.fill_order_addressee_name);
		addresseeAddress = (TextView) this.findViewById(Id.fill_order_addressee_address);
		addresseePhone = (TextView) this.findViewById(Id.fill_order_addressee_phone);
		
		// Every clickable view gets its own OrderClickListener instance, each holding a reference
		// to this activity.
		submitBtn.setOnClickListener(new OrderClickListener(this));
		addresseeLayout.setOnClickListener(new OrderClickListener(this));
		addresseeDetailLayout.setOnClickListener(new OrderClickListener(this));
		invoiceCheckBox.setOnClickListener(new OrderClickListener(this));
		itemsShowLayout.setOnClickListener(new OrderClickListener(this));
		itemsHideLayout.setOnClickListener(new OrderClickListener(this));
		giftcardLayout.setOnClickListener(new OrderClickListener(this));
		giftcardAddLayout.setOnClickListener(new OrderClickListener(this));
		giftcardSubmitBtn.setOnClickListener(new OrderClickListener(this)); 
		giftcardAddBtn.setOnClickListener(new OrderClickListener(this));
		giftcardHideBtn.setOnClickListener(new OrderClickListener(this));
	}
	
	/**
	 * addressIdView is filled only when an address choice returns in onActivityResult, so empty
	 * text means no address yet; a toast is shown and false is returned.
	 */
	public boolean isAddressSet(){
		if("".equals(addressIdView.getText().toString())){
			Toast.makeText(getApplicationContext(), "请先确定收报人信息", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 处理支付结果（requestCode为10000）和收货地址选择的返回。选择地址后组装提交订单的参数，并启动SubmitOrderTask2异步任务提交订单。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("request Code is "
				+ requestCode + "  result code is " + resultCode + " result_ok is -1");
		
		// Request code 10000 is the payment return; a result other than RESULT_OK on it is ignored
		// apart from the super call.
		if (requestCode == 10000) {
			if (RESULT_OK == resultCode) {
				Log.d(logTag, "支付结果返回.");
				String payResult = intent.getStringExtra("PAY_RESULT");
				AppLog.log("支付结果返回:" + payResult);

				Log.d(logTag, "Pay Result = " + payResult);
				// If parsing the result throws, the catch logs it and the activity stays open,
				// because finish is only reached after parsing succeeds.
				try {
					JSONObject payResultToJson = new JSONObject(payResult);
					String payResultCode = payResultToJson.optString("ResultCode");
					String payResultDesc = payResultToJson.optString("ResultDesc");
					// 支付返回后跳转到我的订单页面
					this.finish();
					Intent myOrderIntent = new Intent();
					// A ResultCode of "000000" opens MyOrderActivity with status "3"; any other
					// code, including a missing one, gives status "1".
					if("000000".equals(payResultCode))
						myOrderIntent.putExtra("status", "3");
					else myOrderIntent.putExtra("status", "1");
					
					myOrderIntent.setClass(getApplicationContext(), MyOrderActivity.class);
					startActivity(myOrderIntent);
					
					Toast.makeText(getApplicationContext(), payResultDesc, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.log(e.getMessage());
				}
			}
		}
		else {
			// Any other request code that returns RESULT_OK is handled as an address choice.
			// The map holds string values, and the address is shown as province, city, county and
			// detail joined with no separator.
			if (resultCode == RESULT_OK) { // 选择地址返回
				// The chooser layout is hidden and the detail layout shown, so later clicks on the
				// addressee area go to the detail layout's listener.
				addresseeLayout.setVisibility(View.GONE);				// 地址选择布局不可见，收货人详细信息布局可见
				addresseeDetailLayout.setVisibility(View.VISIBLE);
				HashMap addr_map = (HashMap) intent.getSerializableExtra("addr_map");
				System.out.println("userAddressId is " + (String) addr_map.get("userAddressId") +
						" name is " + (String) addr_map.get("name") + " address is " + (String) addr_map.get("detailAddress") +
						" phone is  " + (String) addr_map.get("tel"));
				addresseeName.setText((CharSequence) addr_map.get("name"));
				addresseePhone.setText((CharSequence) addr_map.get("tel"));
				addresseeAddress.setText((String) addr_map.get("provinceName") + (String) addr_map.get("cityName")
						+ (String) addr_map.get("countyName") + (String) addr_map.get("detailAddress"));
				addressIdView.setText((CharSequence) addr_map.get("userAddressId"));
				// 以下为提交订单请求的参数
				int cartItemQuantity = orderAdapter.getCount();
				requestParams = null;
				// 5 * 1 + 5 adds up to the ten fixed rows at indexes 0 to 9 that are filled below.
				requestParams = new String[5 * cartItemQuantity + 5 * 1 + 5][2];
				requestParams[0][0] = "method"; requestParams[0][1] = ApiConstants.ORDER_SUBMIT_METHOD; 
				requestParams[1][0] = "uid"; requestParams[1][1] = uid;
				requestParams[2][0] = "userAddressId"; requestParams[2][1] = addressIdView.getText().toString();
				// needInvoice is sent as "1" when the invoice box is checked and "0" otherwise;
				// the title comes from invoiceEdit either way.
				requestParams[3][0] = "needInvoice"; requestParams[3][1] = (invoiceCheckBox.isChecked() == true) ? "1" : "0" ;
				requestParams[4][0] = "invoiceTitle"; requestParams[4][1] = invoiceEdit.getText().toString();
				// invoiceContent is always sent empty and ownExpenses is always "1".
				requestParams[5][0] = "invoiceContent"; requestParams[5][1] = "";
				requestParams[6][0] = "ownExpenses"; requestParams[6][1] = "1";
				/* 用户认证参数 */
				requestParams[7][0] = "loginToken"; requestParams[7][1] = userSession.getLoginToken();
				requestParams[8][0] = "extUid"; requestParams[8][1] = userSession.getExtUid();
				requestParams[9][0] = "sign"; requestParams[9][1] = userSession.getSign();

				// Item i fills rows 5i + 10 to 5i + 14, so item 1 takes rows 15 to 19 with keys
				// pressCodes[1], years[1], itemCounts[1], startDates[1] and endDates[1].
				for (int i = 0; i < cartItemQuantity; i++) {
					requestParams[5 * i + 10][0] = "pressCodes[" + i + "]";
					requestParams[5 * i + 10][1] = ((CartItem)orderAdapter.items.get(i)).getPressCode();
					requestParams[5 * i + 11][0] = "years[" + i + "]";
					requestParams[5 * i + 11][1] = ((CartItem)orderAdapter.items.get(i)).getYear();
					requestParams[5 * i + 12][0] = "itemCounts[" + i + "]";
					// itemCount is stored as an int, so it is converted to a string to fit the
					// string array.
					requestParams[5 * i + 12][1] = String.valueOf(((CartItem)orderAdapter.items.get(i)).getItemCount());
					requestParams[5 * i + 13][0] = "startDates[" + i + "]";
					requestParams[5 * i + 13][1] = ((CartItem)orderAdapter.items.get(i)).getStartDate();
					requestParams[5 * i + 14][0] = "endDates[" + i + "]";
					requestParams[5 * i + 14][1] = ((CartItem)orderAdapter.items.get(i)).getEndDate();
				}
				// The gift card list is cleared and redrawn before the order is sent.
				giftcardAdapter.items.clear(); giftcardAdapter.notifyDataSetChanged(); // 清空礼品卡列表
				// Each successful address choice builds the parameters again and starts a new
				// submit task, so choosing an address twice submits twice.
				new SubmitOrderTask2(this, getApplicationContext(), requestParams).execute();
			}
		}
		// The super call runs on both paths, whatever the request and result codes are.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session must be read before initViews and initAdapters, since loadCartItems filters
		// by uid and the submit step reads the login token, extUid and sign from userSession.
		userSession = UserSession.getInstance(this);
		uid = userSession.getUid();
		initViews();
		// initAdapters comes last because it uses cartListView, pressCodes, orderListView and
		// giftcardList set by initViews.
		initAdapters();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	   
}
