/*
 * Shows the signed-in or anonymous user's subscription cart, which is kept in the local SQLite
 * table user_cart, and lets the user select, delete and check out items or start a login. onCreate
 * calls initViews to bind the views, then refreshCartList to load rows through queryCartItems into
 * a new CartAdapter, then refreshSummary to work out totals and button states from the adapter's
 * checkedFlags and items lists. The views, the adapter and userId are static, so the listener
 * classes and other screens can call refreshCartList and refreshSummary without an instance; they
 * act on the views of the most recently created CartActivity. Rows saved while logged out have an
 * empty uid, and assignUidToCart moves them to the user after a successful login result.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.log.AppLog;
import com.veltelio.android.model.CartItem;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.StringIds;
import com.veltelio.android.subscription.adapter.CartAdapter;
import com.veltelio.android.util.FormatUtil;

import java.util.ArrayList;

public class CartActivity extends Activity {

	/**
	 * An empty string means no user is logged in. It picks which rows queryCartItems reads and
	 * whether the login button is shown, and assignUidToCart overwrites it.
	 */
	static String userId = "";
	/**
	 * Passed to startActivityForResult in startSystemLogin and matched in onActivityResult to
	 * recognise the login reply.
	 */
	private static int loginRequestCode = 5;
	private static ListView cartListView;
	private static LinearLayout emptyLayout;
	static Button deleteButton;
	static Button loginButton; 
	static Button checkoutButton;

	/**
	 * 数据适配器
	 */
	public static CartAdapter cartAdapter;

	/**
	 * 复选框
	 */
	private CheckBox itemCheckBox; 
	/**
	 * 全选复选框
	 */
	public static CheckBox selectAllBox; 

	/**
	 * 返回按钮
	 */
	ImageButton homeButton; 

	/**
	 * 标题
	 */
	private TextView titleText; 

	/**
	 * 合计
	 */
	public static TextView totalPrice; 

	/**
	 * 数量
	 */
	public static TextView quantityText; 

	AdapterView.AdapterContextMenuInfo contextMenuInfo;
	

	static String logTag = "CartActivity TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.veltelio.android.subscription.Layout.cart_activity);
		initViews();
		// refreshCartList must come before refreshSummary, because refreshSummary reads
		// cartAdapter, which is null until the first list load.
		refreshCartList(this);
		refreshSummary();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to the superclass, so the default back handling in
		// Activity.onKeyDown does not start from this screen. Every other key takes the default
		// path.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化视图对象
	 */
	final void initViews() {
		userId = UserSession.getInstance(this).getUid();
		itemCheckBox = (CheckBox) LayoutInflater.from(this).inflate(Layout.cart_list, null)
				.findViewById(Id.cart_item_checkbox);
		itemCheckBox.setOnCheckedChangeListener(new CartCheckChangeListener(this));
		emptyLayout = (LinearLayout) findViewById(Id.cart_empty_ll);
		deleteButton = (Button) findViewById(Id.btn_cart_delete);
		loginButton = (Button) findViewById(Id.btn_cart_left);
		deleteButton.setText("删除");
		loginButton.setText("登录");
		System.out.println("uid is " + userId);
		if ("".equals(userId)) {
			loginButton.setVisibility(Button.VISIBLE);
		} else {
			loginButton.setVisibility(Button.GONE);
		}
		homeButton = (ImageButton) findViewById(Id.btn_cart_home);
		titleText = (TextView) findViewById(Id.cart_title);
		checkoutButton = (Button) findViewById(Id.cart_list_clearing);
		cartListView = (ListView) findViewById(Id.cart_list_view);
		totalPrice = (TextView) findViewById(Id.cart_list_total);
		quantityText = (TextView) findViewById(Id.cart_list_quantity);
		selectAllBox = (CheckBox) findViewById(Id.cart_list_select_all);
		titleText.setText(getString(StringIds.myCart));
		// Each control gets its own CartClickListener holding this activity.
		selectAllBox.setOnClickListener(new CartClickListener(this));
		loginButton.setOnClickListener(new CartClickListener(this));
		deleteButton.setOnClickListener(new CartClickListener(this));
		checkoutButton.setOnClickListener(new CartClickListener(this));
		cartListView.setOnItemClickListener(new CartItemClickListener(this));
		cartListView.setOnCreateContextMenuListener(new CartContextMenuListener(this));
	}

	/**
	 * Builds a new adapter from the database on every call, so the previous adapter and its
	 * checked flags are replaced. It needs initViews to have set the static views first. With zero
	 * rows, the empty-cart layout is shown.
	 */
	public static void refreshCartList(Context context) {
		ArrayList cartItems = queryCartItems(userId, context);
		if(cartItems.size() > 0){
			emptyLayout.setVisibility(LinearLayout.GONE);
		}
		else{
			emptyLayout.setVisibility(LinearLayout.VISIBLE);
		}
		cartAdapter = new CartAdapter(context, cartItems);
		cartListView.setAdapter(cartAdapter);
	}

	/**
	 * Worked example: two checked rows, one priced "12.5" with quantity 2 and one priced "30" with
	 * quantity 1, give selectedQuantity 2, totalAmount 55.0 and totalQuantity 3. So
	 * selectedQuantity counts rows, while the quantity label shows the sum of the quantities.
	 */
	public static void refreshSummary() {
		// selectedquantity & selectedtotalamount & isallselected
		int selectedQuantity = 0;
		int totalQuantity = 0;
		double totalAmount = 0;
		for (int i = 0; i < cartAdapter.getCount(); i++) {
			if (((Boolean) cartAdapter.checkedFlags.get(i)).booleanValue()) {
				selectedQuantity++;
				// price is a string; Double.valueOf throws NumberFormatException if it is not
				// numeric.
				totalAmount += Double.valueOf(((CartItem) cartAdapter.items.get(i)).price).doubleValue() * ((CartItem) cartAdapter.items.get(i)).quantity;
				totalQuantity += Integer.valueOf(((CartItem) cartAdapter.items.get(i)).quantity).intValue();
			}
		}

		if (selectedQuantity > 0) {
			deleteButton.setVisibility(Button.VISIBLE);
		}else{
			deleteButton.setVisibility(Button.GONE);
		}
		
		// Select-all is ticked only when every row is checked and at least one row exists, so an
		// empty cart leaves it unticked.
		if (selectedQuantity == cartAdapter.getCount() && selectedQuantity != 0) {
			selectAllBox.setChecked(true);
		} else {
			selectAllBox.setChecked(false);
		}
		totalPrice.setText("￥" + FormatUtil.formatPrice(Double.valueOf(totalAmount)));
		quantityText.setText("" + totalQuantity);

		// The currency sign is replaced with "0" so the rest parses as a number; for example,
		// "￥55.00" would become "055.00", which is 55.0. Checkout is enabled only when the result
		// is above zero.
		if (totalPrice.getText().toString().replace("￥", "") == null
				|| Double.valueOf(totalPrice.getText().toString().replace("￥", "0")).doubleValue() <= 0) {
			checkoutButton.setEnabled(false);
		} else {
			checkoutButton.setEnabled(true);
		}
	}

	/**
	 * Returns the press codes of checked rows as strings, in list order, or an empty list when
	 * nothing is checked.
	 */
	public ArrayList getSelectedPressCodes() {
		ArrayList cartPressCodes = new ArrayList();
		for (int i = 0; i < cartAdapter.getCount(); i++) {
			if (((Boolean) cartAdapter.checkedFlags.get(i)).booleanValue()) {
				// 报刊代码pressCode
				cartPressCodes.add(String.valueOf(((CartItem) cartAdapter.items.get(i)).pressCode));
			}
		}
		return cartPressCodes;
	}

	/**
	 * 弹到建立订单的activity
	 */
	public void goToFillOrder() {

		// totalAmount is sent as the displayed text, currency sign included. pressCodes travels as
		// an ArrayList extra.
		Intent intent = new Intent();
		intent.putExtra("totalAmount", totalPrice.getText().toString());
		intent.putExtra("pressCodes", getSelectedPressCodes());
		intent.setClass(getApplicationContext(), FillOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * 检查选择的条目
	 * 
	 * 同一订单只能订阅同一期间的报刊
	 * 
	 * 日期在同一年
	 */
	public boolean checkSelectedItems() {
		// Each checked item's year must equal the first four characters of both its startDate and
		// its endDate, and every checked item's validYears must equal the reference value. The
		// first failure shows a toast, ends the loop and returns false. With nothing checked, the
		// method returns true.
		boolean isSince = true;
		String lastValidYears = "";
		for (int i = 0; i < cartAdapter.getCount(); i++) {
			if (((Boolean) cartAdapter.checkedFlags.get(i)).booleanValue()) {
				// The reference is taken from the first checked item. If that item's validYears is
				// empty, the next checked item's value takes its place.
				if ("".equals(lastValidYears)) {
					lastValidYears = ((CartItem) cartAdapter.items.get(i)).getValidYears();
				}
				if (((CartItem) cartAdapter.items.get(i)).year
						.equals(((CartItem) cartAdapter.items.get(i)).startDate.substring(0, 4))
						&& ((CartItem) cartAdapter.items.get(i)).year
								.equals(((CartItem) cartAdapter.items.get(i)).endDate.substring(0, 4))) {
					if (!lastValidYears.equals(((CartItem) cartAdapter.items.get(i)).getValidYears())) {
						isSince = false;
						Toast.makeText(getApplicationContext(), "同一订单只能订阅同一年度的报刊", Toast.LENGTH_LONG).show();
						break;
					}
				} else {
					isSince = false;
					Toast.makeText(getApplicationContext(),
							"报刊《" + ((CartItem) cartAdapter.items.get(i)).pressName
									+ "》的订阅年份与订阅刊期不符，请修改后重试", Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
		return isSince;
	}

	/**
	 * Opens cpst.db in DatabaseHelper's directory on each call and maps every user_cart row for
	 * the uid to a CartItem. If an exception occurs, the stack trace is printed and whatever was
	 * collected so far is returned, which may be an empty list.
	 */
	private static ArrayList queryCartItems(String userId, Context context) {
		Cursor cur = null;
		ArrayList result = new ArrayList();
		String path = DatabaseHelper.getDatabaseDir(context);
		String name = "cpst.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path + "/" + name, null);
		try {
			if ("".equals(userId)) {
				// With no user, this reads the rows saved while logged out, which carry an empty
				// uid, the same value assignUidToCart later replaces.
				cur = db.rawQuery("SELECT * FROM user_cart where uid = \"\"", null);
			} else {
				cur = db.rawQuery("SELECT * FROM user_cart where uid = ? ", new String[] { userId });
			}
			// moveToNext starts before the first row, so the loop visits every row once.
			if ((cur != null) && (cur.getCount() > 0)) {
				while (cur.moveToNext()) {
					CartItem cartItem = new CartItem();
					cartItem
							.setPressCode(cur.getString(cur.getColumnIndex("pressCode")));
					cartItem
							.setPressName(cur.getString(cur.getColumnIndex("pressName")));
					cartItem.setPublisherName(cur.getString(cur.getColumnIndex("publiserName")));
					cartItem.setBusinessMoney(cur.getString(cur.getColumnIndex("businessMoney")));
					cartItem.setWebPrefMoney(cur.getString(cur.getColumnIndex("webPrefMoney")));
					cartItem.setPressIntro(cur.getString(cur.getColumnIndex("pressIntro")));
					cartItem.setYear(cur.getString(cur.getColumnIndex("year")));
					cartItem.setValidYears(cur.getString(cur.getColumnIndex("validYears")));
					cartItem.setItemCount(cur.getInt(cur.getColumnIndex("itemCount")));
					cartItem.setIssueCount(cur.getInt(cur.getColumnIndex("issueCount")));
					cartItem.setStartDate(cur.getString(cur.getColumnIndex("startDate")));
					cartItem.setEndDate(cur.getString(cur.getColumnIndex("endDate")));
					cartItem.setUid(cur.getString(cur.getColumnIndex("uid")));
					cartItem.setImageUrl(cur.getString(cur.getColumnIndex("imageUrl")));
					result.add(cartItem);
				}
			}
			cur.close();
			db.close();
		} catch (Exception sqlex) {
			sqlex.printStackTrace(); // 出错打印栈信息
			cur.close();
			db.close();
		}
		return result;
	}

	/**
	 * 分配用户Id至用户购物车
	 */
	public static void assignUidToCart(String userId, Context context) {
		// The static userId is updated before the database work, so later refreshCartList calls
		// query the new user even if the update fails.
		CartActivity.userId = userId;
		String path = DatabaseHelper.getDatabaseDir(context);
		String name = "cpst.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path + "/" + name, null);
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			System.out.println(userId);
			values.put("uid", userId);
			// Every row with an empty uid is rewritten to the new uid in one transaction, so items
			// added before login join the user's cart. If an exception occurs,
			// setTransactionSuccessful is skipped and endTransaction rolls the change back.
			db.update("user_cart", values, "uid = ? ", new String[] { "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes every row with this pressCode, whatever its uid. It returns false only when delete
	 * throws; matching zero rows still returns true.
	 */
	public static Boolean deleteCartItem(String pressCode, Context context) {
		boolean isDeleted = true;
		String path = DatabaseHelper.getDatabaseDir(context);
		String name = "cpst.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path + "/" + name, null);
		db.beginTransaction();
		Log.d(logTag, "deleteCartItem  the press code is " + pressCode);
		try {
			db.delete("user_cart", "pressCode = ? ", new String[] { pressCode });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			isDeleted = false;
		} finally {
			db.endTransaction();
		}
		return isDeleted;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// 用户登录返回结果处理
		if (loginRequestCode == requestCode && resultCode == RESULT_OK) {
			// Only a login reply with RESULT_OK is handled. handleLoginResult runs first so that
			// getUid returns the new user's id for assignUidToCart.
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			loginButton.setVisibility(Button.GONE);// 登录成功则隐藏登录按钮
			// 保存用户登录信息返回值
			UserSession.handleLoginResult(this, resultIntent);
			assignUidToCart(UserSession.getInstance(this).getUid(), getApplicationContext());
		}
	}

	/**
	 * 
	 * OnStartSystemLogin
	 * 
	 */
	public static void startSystemLogin(Activity activity) {
		// Sends a login action limited to this app's package, with a fixed APP_ID and the
		// session's sec key. The reply reaches the given activity's onActivityResult under
		// loginRequestCode. If no activity handles the intent, startActivityForResult throws
		// ActivityNotFoundException, which is caught here and shown as a toast.
		AppLog.log("开始调用手机邮局登录界面***********");
		try {

			Intent loginIntent = new Intent();

			loginIntent.setAction("com.talvilix.tordarel.android.action.LOGIN");
			loginIntent.setPackage(activity.getPackageName());

			loginIntent.putExtra("APP_ID", "70002");

			loginIntent.putExtra("LOGIN_SECKEY",
					UserSession.getInstance(activity).getSecKey());
			activity.startActivityForResult(loginIntent, loginRequestCode);

		} catch (Exception e) {
			AppLog.log("调用手机邮局登录界面出错***********");
			e.printStackTrace();
			Toast.makeText(activity, "请先安装手机邮局", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// targetView is the long-pressed row, and the press code is read from its
		// cart_item_press_code text view.
		contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		TextView pressCodeTextView = (TextView) contextMenuInfo.targetView
				.findViewById(Id.cart_item_press_code);

		switch (item.getItemId()) {
		// Item id 0 deletes the row, reloads the list, updates the badge through MainActivity,
		// then recomputes the summary against the new adapter. That is why refreshSummary comes
		// after refreshCartList.
		case 0:
			deleteCartItem(pressCodeTextView.getText().toString(), getApplicationContext());
			refreshCartList(this);
			MainActivity.updateCartBadge(1, userId, getApplicationContext());
			refreshSummary();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

}
