/*
 * Hosts the five bottom tabs, each showing its own activity, and keeps the cart badge in step with
 * the local user_cart table. onCreate sets up the session, runs one-time database creation guarded
 * by the "FIRST" preference, clears other users' cart rows when nobody is logged in, and then
 * shows the summed itemCount on the badge. The badge TextView is held in a static field assigned
 * in onCreate, so the static updateCartBadge can work only after this activity has been created.
 * Back on any tab other than home returns to home; back on home ends the process.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.log.AppLog;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;

/**
 * 报刊订阅主界面 TAB 容器
 */
public class MainActivity extends BaseTabActivity 
{
	/** 配置 */
	public static SharedPreferences prefs;
	/** Log 标识 */
	private static String logTag = "MainActivity TAG";
	
	/** 首页*/
    private  RadioButton homeTab;
    /** 搜索*/
    private  RadioButton searchTab;
    /** 购物车*/
    private  RadioButton cartTab;
    /** 专题*/
    private  RadioButton specialTab;
    /** 更多*/
    private  RadioButton moreTab;
    /** 当前页卡*/
	private int currentTab = 1;
	/** 购物车角标*/
	private static TextView cartBadge;
	/** 用户编号*/
	private String uid = "";
	
	/**
	 * 更新购物车角标
	 */
	public static void updateCartBadge(int cartCountIm,
			String userId, Context context) {
		Log.d(logTag, "UID IS " + userId);
		AppLog.log(logTag + " ");
		
		// The count is reread from the database rather than taken from the caller, e.g. rows
		// holding 2 and 3 show "5".
		int cartCount = getCartCount(userId, context);
		if (cartCount>0) {
			// A zero count hides the badge.
			cartBadge.setVisibility(View.VISIBLE);
			cartBadge.setText(String.valueOf(cartCount));
		} else {
			// The text is reset to 0 even though the badge is hidden.
			cartBadge.setVisibility(View.GONE);
			cartBadge.setText(String.valueOf(0));
		}
	  }
	
	/**
	   * 获取购物车总数量
	   */
	  public static int getCartCount(String userId, Context context) {
	    // Opens cpst.db, sums itemCount over the user's rows, and closes the cursor and the
	    // database in finally, even after an error.
	    int result = 0;
	    
	    SQLiteDatabase db = null;
		Cursor cursor = null;
		
		String DATABASE_NAME = "cpst.db";
		// 连接数据库
		db = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(context) + "/" + DATABASE_NAME, null);
		
	    try {
	      // An empty userId selects the rows stored with an empty uid; any other id is bound as a
	      // query argument.
	      if ("".equals(userId))
	      {
	    	cursor = db.rawQuery("select itemCount from user_cart where uid = \"\" ", 
	    			null);
	      }
	      else
	      {
	    	cursor = db.rawQuery("select itemCount from user_cart where uid = ? ", 
	    			new String[]{userId});
	      }
	      
	      if (cursor != null && cursor.getCount() > 0) {
	        while (cursor.moveToNext()) {
	          // A null or non-numeric itemCount throws; the catch logs it and the sum gathered so
	          // far is returned.
	          result += Integer.valueOf(cursor.getString(cursor.getColumnIndex("itemCount"))).intValue();
	        }
	      } else
	      {
	    	result = 0;
	      }
	    }
	    catch (Exception ex) {
	      ex.printStackTrace();
	      AppLog.log(ex.getMessage());
	    } finally {
	    	
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    	if (db != null)
	    	{
	    		db.close();
	    	}
	    }
	    
	    System.out.println("item count " + result);
	    return result;
	  }
	

    /**
	   * 刷新购物车角标
	   */
	  private void refreshCartBadge(String uid) {
		  
		// Computes the same sum as getCartCount but for this activity's uid, with null treated as
		// ""; unlike getCartCount, a parse error here propagates to the caller.
		final String DATABASE_NAME = "cpst.db";
		// 连接数据库
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(getApplicationContext()) + "/" + DATABASE_NAME, null);
		Cursor cursor = db.rawQuery("SELECT itemCount FROM user_cart where uid = ?;", new String[] {uid == null ? "" : uid});
		int count = 0;
		
		if(cursor != null) {
			// moveToFirst before the do-while makes sure the first row is counted.
			if ( cursor.getCount() > 0 && cursor.moveToFirst())
			{
				do {
					count += Integer.parseInt(cursor.getString(cursor.getColumnIndex("itemCount")));
				} while (cursor.moveToNext());
			}
			
			if (count > 0)
			{
				cartBadge.setText(String.valueOf(count));
				cartBadge.setVisibility(View.VISIBLE);
			} else
			{
				cartBadge.setText(String.valueOf(0));
				cartBadge.setVisibility(View.GONE);
			}
		}
		
		cursor.close();
		db.close();
	}
	
	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) this.findViewById(Id.container);
	}

	@Override
	protected void bindTabs() 
	{
		// Binds the same five buttons that onCreate stores as homeTab to moreTab, in the order
		// currentTab 1 to 5 follows.
		bindRadioButton(Id.radio_button1);
		bindRadioButton(Id.radio_button2);
		bindRadioButton(Id.radio_button3);
		bindRadioButton(Id.radio_button4);
		bindRadioButton(Id.radio_button5);
	}

	/**
	 * TAB 选择事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{

		// Calls with isChecked false, such as those raised when the other buttons are unchecked
		// below, do nothing.
		if (isChecked) 
		{
			if (buttonView == homeTab) 
			{
				// currentTab records the shown tab for onKeyDown; each branch checks its own
				// button and unchecks the other four, so only one tab looks selected.
				currentTab = 1;
				showActivity("FirstActivity", FirstActivity.class);
				((RadioButton) findViewById(Id.radio_button1)).setChecked(true);
				((RadioButton) findViewById(Id.radio_button2)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button3)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button4)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button5)).setChecked(false);
			}
			if (buttonView == searchTab) 
			{
				currentTab = 2;
				showActivity("SearchActivity", SearchActivity.class);						
				((RadioButton) findViewById(Id.radio_button1)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button2)).setChecked(true);
				((RadioButton) findViewById(Id.radio_button3)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button4)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button5)).setChecked(false);
			}
			if (buttonView == cartTab) 
			{
				currentTab = 3;
				showActivity("CartActivity", CartActivity.class);
				((RadioButton) findViewById(Id.radio_button1)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button2)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button3)).setChecked(true);
				((RadioButton) findViewById(Id.radio_button4)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button5)).setChecked(false);
			}
			if (buttonView == specialTab) 
			{
				currentTab = 4;
				showActivity("SpecialActivity", SpecialActivity.class);								
				((RadioButton) findViewById(Id.radio_button1)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button2)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button3)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button4)).setChecked(true);
				((RadioButton) findViewById(Id.radio_button5)).setChecked(false);
			}
			if (buttonView == moreTab) 
			{
				currentTab = 5;
				showActivity("MoreActivity", MoreActivity.class);					
				((RadioButton) findViewById(Id.radio_button1)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button2)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button3)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button4)).setChecked(false);
				((RadioButton) findViewById(Id.radio_button5)).setChecked(true);
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		this.setContentView(Layout.activity_main);
		super.onCreate(savedInstanceState);
		AppLog.log("*************进入报刊订阅插件****************");
		
		// 初始化UserSession
		UserSession.init(MainActivity.this, getIntent());

		// 实例化 TAB 页签控件
		homeTab = (RadioButton) findViewById(Id.radio_button1);
		searchTab = (RadioButton) findViewById(Id.radio_button2);
		cartTab = (RadioButton) findViewById(Id.radio_button3);
		specialTab = (RadioButton) findViewById(Id.radio_button4);
		moreTab = (RadioButton) findViewById(Id.radio_button5);
		
		// Stored statically so that updateCartBadge can reach it from other screens.
		cartBadge = (TextView) findViewById(Id.cart_num);
		
		prefs = getSharedPreferences("com.veltelio.android.subscription", Context.MODE_PRIVATE);
		
		// FIRST defaults to true, so a fresh install creates the database and tables once; if
		// creation throws, the flag is never cleared and the next launch tries again.
		if (Boolean.valueOf(prefs.getBoolean("FIRST", true)))
		{
			try 
			{
				// 首次启动时初始化数据库
				DatabaseHelper dbHelper = new DatabaseHelper(MainActivity.this);
				dbHelper.createDatabase();
				dbHelper.createTables();
				
				prefs.edit().putBoolean("FIRST", false).commit();
				prefs.edit().putString("location", "全国").commit();
			} catch (Exception ex)
			{
				ex.printStackTrace();
				AppLog.log(ex.getMessage());
			}
		}
		
		((RadioButton) findViewById(Id.radio_button1)).setChecked(true);
		
		this.uid = UserSession.getInstance(this).getUid();
		
		// With no logged-in user, every cart row tagged with a uid is deleted, leaving only rows
		// added without one.
		if ("".equals(this.uid) || this.uid == null)
		{
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(this) + "/" + "cpst.db", null);
			db.execSQL("DELETE FROM user_cart where uid <> ? ", new String[]{this.uid == null ? "" : this.uid});
			db.close();
		}
		
		// Runs after the cleanup, so the badge does not count the deleted rows.
		refreshCartBadge(this.uid);
	}

	/**
	 * 回退键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		System.out.println("TabHost_Index.java onKeyDown");
		/*
		 * 按回退键返回至主页
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Checking the home button runs onCheckedChanged, which shows home and resets
			// currentTab to 1, so the next back press exits.
			if (currentTab != 1) 
			{
				((RadioButton) findViewById(Id.radio_button1)).setChecked(true);

				return true;
			} 
			else
			{
				finish();
				// finish alone closes only the activity; System.exit also ends the process.
				System.exit(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}


}
