/*
 * Lets the user pick a province, city and district and type an optional name, then opens
 * DzxzActivity in mode 4, forwarding that choice with the order data this screen received. Each
 * region row opens DzxzActivity for result with request code 1 and a C_MODE of 1, 2 or 3. A result
 * code of 11 comes back through onActivityResult, which stores the chosen name and id and resets
 * the lower levels. Levels must be chosen in order, because each later row and the query button
 * check that the earlier names are set. A result code of 10 from a child closes this screen with
 * 10, while the title bar back button and the Back key close it with 0.
 */
package com.welvotec.yztdplug;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotec.yztdplug.ui.MessageDialog;

public class TjcxActivity extends GtActivity {
	String uid;//用户id
	/**
	 * These values and uid are read from the starting intent in onCreate and only forwarded
	 * unchanged in the mode-4 query bundle.
	 */
	String yjlsh;
	String yjhm;
	String tdjh;
	String sjhm;
	String khxm;
	String sjdz;
	String sfmc;
	String sfid;
	String dsmc;
	String dsid;
	String xsmc;
	String wdmc;
	String xtbz;
	String yjlx;
	String xzqh;
	String zzqbz;
	String jd;
	String wd;
	
	private TextView back_view;
	private Button button_query;

	private LinearLayout line_sf;
	private LinearLayout line_ds;
	private LinearLayout line_qx;
	private TextView text_sf;
	private TextView text_ds;
	private TextView text_qx;
	EditText edit_wd;

	/**
	 * Holds the C_MODE string from the last result with code 11, and decides which region level
	 * that result fills.
	 */
	private String c_mode;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a result code of 10 up to this screen's own caller, so a finished flow closes the
		// whole chain.
		if(10==resultCode){
			setResult(10,getIntent());				
			finish();
		}else if(11==resultCode){//重新选择省份、城市、区县
			c_mode=data.getStringExtra("C_MODE");
			// A new province clears the city and district names, so the district row and the query
			// button refuse to go on until those levels are chosen again.
			if(c_mode.equals("1")){
				sfmc=data.getStringExtra("V_NAME");
				sfid=data.getStringExtra("V_ID");
				text_sf.setText(sfmc);
				text_ds.setText("请选择");
				text_qx.setText("请选择");
				dsmc="";
				xsmc="";
			}else if(c_mode.equals("2")){
				dsmc=data.getStringExtra("V_NAME");
				dsid=data.getStringExtra("V_ID");
				text_ds.setText(dsmc);
				text_qx.setText("请选择");
				xsmc="";
			}else if(c_mode.equals("3")){
				xsmc=data.getStringExtra("V_NAME");
				text_qx.setText(xsmc);
			}
		}
		// Reached for every result code, including after finish() in the code-10 branch.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tjcx);
        addActivity(this);
        //获取程序传递的参数
		Bundle bundle=this.getIntent().getExtras();
        // Key names here must match those written in the query bundle below, since the same values
        // are sent on unchanged.
        uid =bundle.getString("V_YHID");
        yjlsh=bundle.getString("N_YJLSH");					
		yjhm=bundle.getString("V_YJHM");
		tdjh=bundle.getString("C_TDJH");
		sjhm=bundle.getString("V_SJHM");
		khxm=bundle.getString("V_KHXM");
		sjdz=bundle.getString("V_SJDZ");
		xtbz=bundle.getString("C_XTBZ");
		yjlx=bundle.getString("C_YJLX");
		xzqh=bundle.getString("V_XZQH");
		jd=bundle.getString("V_JD");
		wd=bundle.getString("V_WD");
		zzqbz=bundle.getString("V_ZZQBZ");
		
		back_view = (TextView) findViewById(R.id.tjcx_titlebar_button_left);
        button_query = (Button) findViewById(R.id.tjcx_query_button);

		line_sf = (LinearLayout) findViewById(R.id.tjcx_line_sf);
		line_ds = (LinearLayout) findViewById(R.id.tjcx_line_ds);
		line_qx = (LinearLayout) findViewById(R.id.tjcx_line_qx);
		text_sf = (TextView) findViewById(R.id.tjcx_sf);
		text_ds = (TextView) findViewById(R.id.tjcx_cs);
		text_qx = (TextView) findViewById(R.id.tjcx_qx);
		edit_wd = (EditText) findViewById(R.id.tjcx_wdmc);

        
        back_view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(0,getIntent());				
				finish();
			}
		});
        
        line_sf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent=new Intent();//获取Intent对象
				Bundle bundle1 = new Bundle();
				bundle1.putInt("C_MODE", 1);
				// A province has no parent level, so both ids are sent empty.
				bundle1.putString("V_SFID", "");
				bundle1.putString("V_DSID", "");
				intent.setClass(TjcxActivity.this, DzxzActivity.class);//设置传值的页面
				intent.putExtras(bundle1);//把参数给放进了intent中
				startActivityForResult(intent,1);//启动intent里的Activity
			}
		});
        
        line_ds.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(sfmc==null || sfmc.equals("")){
					MessageDialog mess = new MessageDialog(TjcxActivity.this);
					mess.Show("请选择省份。", 3);

				}else{
					Intent intent=new Intent();//获取Intent对象
					Bundle bundle2 = new Bundle();
					bundle2.putInt("C_MODE", 2);
					// The list of cities is scoped by the province id stored from the mode-1
					// result.
					bundle2.putString("V_SFID", sfid);
					bundle2.putString("V_DSID", "");
					intent.setClass(TjcxActivity.this, DzxzActivity.class);//设置传值的页面
					intent.putExtras(bundle2);//把参数给放进了intent中
					startActivityForResult(intent,1);//启动intent里的Activity
				}
				
			}
		});
        
        line_qx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(sfmc==null || sfmc.equals("")){
					MessageDialog mess = new MessageDialog(TjcxActivity.this);
					mess.Show("请选择省份。", 3);
				}else{
					if(dsmc==null || dsmc.equals("")){
						MessageDialog mess = new MessageDialog(TjcxActivity.this);
						mess.Show("请选择地市。", 3);
					}else{
						Intent intent=new Intent();//获取Intent对象
						Bundle bundle3 = new Bundle();
						bundle3.putInt("C_MODE", 3);
						// The list of districts is scoped only by the city id, so the province id
						// is left empty.
						bundle3.putString("V_SFID", "");
						bundle3.putString("V_DSID", dsid);
						intent.setClass(TjcxActivity.this, DzxzActivity.class);//设置传值的页面
						intent.putExtras(bundle3);//把参数给放进了intent中
						startActivityForResult(intent,1);//启动intent里的Activity
					}
				}
			}
		});
        
        button_query.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks the levels from top to bottom and shows a message for the first one that
				// is missing, e.g. province and city set but district empty gives the district
				// prompt.
				if(sfmc==null || sfmc.equals("")){
					MessageDialog mess = new MessageDialog(TjcxActivity.this);
					mess.Show("请选择省份。", 3);
				}else if(dsmc==null || dsmc.equals("")){
					MessageDialog mess = new MessageDialog(TjcxActivity.this);
					mess.Show("请选择地市。", 3);
				}else if(xsmc==null || xsmc.equals("")){
					MessageDialog mess = new MessageDialog(TjcxActivity.this);
					mess.Show("请选择区县。", 3);
				}else{
					// The name is read when the button is clicked and is not checked, so an empty
					// string is sent as it is.
					wdmc = edit_wd.getText().toString();
					Intent intent=new Intent();//获取Intent对象
					Bundle bundle = new Bundle();
					// Mode 4 tells DzxzActivity to run the query, unlike modes 1 to 3, which pick
					// a region.
					bundle.putInt("C_MODE", 4);
					bundle.putString("N_YJLSH", yjlsh);
					bundle.putString("V_YJHM", yjhm);
					bundle.putString("C_TDJH", tdjh);
					bundle.putString("V_YHID", uid);
					bundle.putString("V_SJHM", sjhm);
					bundle.putString("V_KHXM", khxm);
					bundle.putString("V_SJDZ", sjdz);
					bundle.putString("V_SFMC", sfmc);
					bundle.putString("V_DSMC", dsmc);
					bundle.putString("V_QXMC", xsmc);
					bundle.putString("V_WDMC", wdmc);
					bundle.putString("C_XTBZ", xtbz);
					bundle.putString("C_YJLX", yjlx);
					bundle.putString("V_XZQH", xzqh);
					bundle.putString("V_JD", jd);
					bundle.putString("V_WD", wd);
					bundle.putString("V_ZZQBZ", zzqbz);
					intent.setClass(TjcxActivity.this, DzxzActivity.class);//设置传值的页面
					intent.putExtras(bundle);//把参数给放进了intent中
					startActivityForResult(intent,1);//启动intent里的Activity
				}
			}
		});
	}
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The item id Menu.FIRST+1 is the one onOptionsItemSelected switches on to open
    	// SjbdActivity.
    	menu.add(0, Menu.FIRST+1, 1, "手机绑定").setIcon(android.R.drawable.ic_menu_compass);
		return true;
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets result 0 before finishing, and then still hands the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0,getIntent());				
			finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
		int git_item = item.getItemId();
		
			switch (git_item) {
			case (Menu.FIRST + 1):
				Log.d("Yztdplug","弹出菜单");
				Intent g_intent = new Intent();
				g_intent.setClass(TjcxActivity.this,SjbdActivity.class);
				Bundle b = new Bundle();
		        // Only the user id is passed to the binding screen, which is started without
		        // waiting for a result.
		        b.putString("V_YHID",uid);
		        g_intent.putExtras(b);
		        startActivity(g_intent);
				break;
			default:
				break;
			}
		// Returns false even after handling the item.
		return false;
	}
	
}
