/*
 * Shows one magazine's details from a map passed in the launching Intent, and provides static
 * helpers that turn a server cart response into a map and store such a map in the local cpst.db
 * user_cart table. onCreate reads the "para" extra into the static detailParams, looks up the
 * views, fills them through fillViews, attaches the click listeners, and finally caches the
 * session uid in the static userId. buildCart writes the static cartItem and stamps it with that
 * cached userId, so the uid is only set once a detail screen has been created. addToCart takes
 * such a map and replaces the magazine's row.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.veltelio.android.db.DatabaseHelper;
import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.StringIds;
import com.veltelio.android.subscription.image.ImageLoader;

/**
 * 杂志详情界面
 */
public class MagazineDetailActivity extends Activity{
	public static PageState sharedState;
	/** 详情参数*/
	public static HashMap detailParams;
	/** 订阅数据*/
	public static HashMap cartItem;
	/** 用户编号*/
	static String userId = "";
	/** 标题栏*/
	private TextView titleView;
	/** 返回按钮*/
	private Button returnButton;
	/** 分享按钮*/
	private Button shareButton;
	/** 添加到购物车*/
	private Button addCartButton;
	/** 封面图片*/
	private ImageView coverImage;
	/** 名称*/
	private TextView nameView;
	/** 出版社*/
	private TextView publisherView;
	/** 参考单价*/
	private TextView unitPriceView;
	/** 参考年价*/
	private TextView yearPriceView;
	/** 简介*/
	private TextView introView;
	/** 表格*/
	String[][] dataTable;
	/** 网络图片*/
    private final ImageLoader imageLoader = new ImageLoader(this); 
	
    
    /**
     * 根据返回的 JSON 生成购物车条目
     */
	public static void buildCart(String json, HashMap pressInfo) throws JSONException 
	{
		// Cleared first, so a rejected response or an empty carts array leaves cartItem null
		// instead of keeping the previous magazine's data.
		if (cartItem != null)
		{
			cartItem = null;
		}
		
		// Malformed json, or a carts value that is not a JSON array, throws JSONException out to
		// the caller before any map is built.
		JSONObject jObj = new JSONObject(json);
		
		// Only the success code "0000" builds a map; optString returns "" for a missing key, so a
		// missing code simply fails the equals test.
		if (jObj.optString("returnCode") != null && jObj.optString("returnCode").equals("0000"))
		{
		  // 获取carts节点
	      JSONArray temp = new JSONArray(jObj.optString("carts"));
	      
	      // For an empty array isNull(0) is true, so no map is created; only the first cart entry
	      // is ever used.
	      if (!temp.isNull(0)) {
	        
	    	// 当carts节点的item大于0时
	        JSONObject c0 = temp.getJSONObject(0);
	        // Created before the try, so if a later step fails, the partly filled map stays in
	        // cartItem.
	        cartItem = new HashMap();
	        
	        try {
	        	// Magazine fields come from the caller's pressInfo map, while prices and the
	        	// subscription period come from the cart entry; a non-String value in pressInfo
	        	// throws ClassCastException, which the catch below only logs.
	        	cartItem.put("pressCode", (String) pressInfo.get("pressCode"));
	        	cartItem.put("pressName", (String) pressInfo.get("pressName"));
	        	cartItem.put("publiserName", (String) pressInfo.get("publiserName"));

					cartItem.put("businessMoney", c0.optString("businessMoney"));
					cartItem.put("webPrefMoney", c0.optString("webPrefMoney"));
				
	        	cartItem.put("pressIntro", (String) pressInfo.get("pressIntro"));
	        	cartItem.put("year", c0.optString("year"));
	        	// The first and last characters are cut off, e.g. "[a,b]" becomes "a,b"; a value
	        	// shorter than two characters, such as the "" returned for a missing key, makes
	        	// substring throw, and the map then keeps only the keys put before it.
	        	String vailYears = c0.optString("validYears");
	        	// 去掉方括号[]
	        	vailYears = vailYears.substring(1, vailYears.length() - 1);
	        	cartItem.put("validYears", vailYears);
	        	cartItem.put("startDate", c0.optString("startDate"));
	        	cartItem.put("endDate", c0.optString("endDate"));
	        	cartItem.put("itemCount", c0.optString("itemCount"));
	        	cartItem.put("issueCount", c0.optString("issueCount"));
	        	cartItem.put("imageUrl", (String) pressInfo.get("imageUrl"));
	        	// Uses the uid cached by the last onCreate, so it is "" if no detail screen has
	        	// run yet.
	        	cartItem.put("uid", userId);
	        
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	      }
		}
	}
	
	/**
	 * 将订阅信息写入数据库
	 */
	 public static boolean addToCart(HashMap newCart, Context c) {
		 
		    // Returns true once the row is written, and false when pressCode is missing or the
		    // query returned no cursor.
		    boolean flag = false;
		    if (newCart.get("pressCode") != null) {
		    	final String DATABASE_NAME = "cpst.db";
		    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DatabaseHelper.getDatabaseDir(c) + "/" + DATABASE_NAME, null);
		    	// Reads the existing row's itemCount before the delete below, so that count can be
		    	// carried over.
		    	Cursor cursor = db.rawQuery("SELECT itemCount FROM user_cart WHERE pressCode = ?", 
		    			new String[] {(String)newCart.get("pressCode")});
		    	int count = 0;
		    	if (cursor != null) 
		    	{
		    		count = cursor.getCount();
		    		// getCount is never negative, so this branch runs whenever a cursor was
		    		// returned.
		    		if (count >= 0)
		    		{
		    			// Deleting and then inserting replaces any existing row for this magazine
		    			// with the new map's values.
		    			db.execSQL("DELETE FROM user_cart WHERE pressCode = ?", 
		    					new String[]{(String)newCart.get("pressCode")});
		    			String sql = "INSERT INTO user_cart(pressCode, pressName, publiserName, businessMoney, webPrefMoney, pressIntro, year, validYears, itemCount, issueCount, startDate, endDate, imageUrl, uid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		    			db.execSQL(sql, new String[]{
		    					(String)newCart.get("pressCode"),
		    					(String)newCart.get("pressName"),
		    					(String)newCart.get("publiserName"), 
		    	        		(String)newCart.get("businessMoney"), 
		    	        		(String)newCart.get("webPrefMoney"),   	        		
		    	        		(String)newCart.get("pressIntro"), 
		    	        		(String)newCart.get("year"), 
		    	        		(String)newCart.get("validYears"), 
		    	        		(String)newCart.get("itemCount"), 
		    	        		(String)newCart.get("issueCount"), 
		    	        		(String)newCart.get("startDate"), 
		    	        		(String)newCart.get("endDate"), 
		    	        		(String)newCart.get("imageUrl"), 
		    	        		(String)newCart.get("uid") 
		    					});
		    			// Example: an existing row with itemCount "2" is replaced by the new row,
		    			// and then its itemCount is set to 3, the old count plus one, overwriting
		    			// the map's itemCount; a non-numeric stored count makes parseInt throw out
		    			// of this method.
		    			if (count > 0)
		    			{
		    				cursor.moveToFirst();
		    				db.execSQL("UPDATE user_cart SET itemCount = ? WHERE pressCode = ?", new String[]{
		    						String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("itemCount"))) + 1),
		    						(String)newCart.get("pressCode")});
		    			}
		    			flag = true;
		    		} else
		    		{
		    			flag = false;
		    		}
		    	} else
		    	{
		    		flag = false;
		    	}
		    	cursor.close();
		        db.close();
		        if (flag == true) {
		    		flag = true;
		    	}
		    }
		    return flag;
	 }
     
	/** 
     * 填充 Views
	 */
	private void fillViews() {
			if (detailParams != null) 
			{
				    // Each line is a fixed label plus the map value; the values are cast to
				    // String, so the map must hold Strings.
				    nameView.setText("期刊名称: "   + (String) detailParams.get("pressName"));
					publisherView.setText("出  版  社: "   + (String) detailParams.get("publiserName"));
					// Any "刊" is removed from the period type before it is used as the price unit,
					// e.g. subscribeRef "12" with periodType "月刊" shows "参考单价: ￥12/月".
					unitPriceView.setText("参考单价: ￥" + (String) detailParams.get("subscribeRef") + "/" + (((String) detailParams.get("periodType")).contains("刊") ? ((String) detailParams.get("periodType")).replace("刊", "") : (String) detailParams.get("periodType")));
					yearPriceView.setText("参考年价: ￥" + (String) detailParams.get("yearRef") + "/年");
					introView.setText("简介: " + (String) detailParams.get("pressIntro"));
					imageLoader.displayImage((String) detailParams.get("imageUrl"), coverImage);
			}
	}
	
	/** 
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Layout.goods_detail_activity);
        Intent intent = this.getIntent();
		
        detailParams = new HashMap();
        // Replaces the empty map just created; if the extra is missing, detailParams is null and
        // fillViews leaves the views untouched.
        detailParams = (HashMap) intent.getSerializableExtra("para");
        titleView = (TextView) findViewById(Id.activity_title);
        titleView.setText(this.getString(StringIds.magazine_detail));
		coverImage = (ImageView) findViewById(Id.detail_image);
		nameView = (TextView) findViewById(Id.magazineName3);
		publisherView = (TextView) findViewById(Id.publisher3);
		unitPriceView = (TextView) findViewById(Id.unit_price3);
		yearPriceView = (TextView) findViewById(Id.year_price3);
		introView = (TextView) findViewById(Id.magazine_introduce);
		returnButton = (Button) findViewById(Id.btn_return);
		shareButton = (Button) findViewById(Id.btn_right);
		returnButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		addCartButton = (Button) findViewById(Id.btn_add_cart);

		returnButton.setText(MagazineDetailActivity.this.getString(StringIds.btn_return));
		shareButton.setText(MagazineDetailActivity.this.getString(StringIds.btn_share));
		// Runs only after every view has been looked up, because it writes into them.
		fillViews();
		
		returnButton.setOnClickListener(new ReturnClickListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));
		addCartButton.setOnClickListener(new AddCartClickListener(this));
		
		// From here on, buildCart stamps new cart maps with this session's uid.
		MagazineDetailActivity.userId = UserSession.getInstance(this).getUid();
}
	
}
