/*
 * Screen that binds a phone number to the user id passed in as V_YHID. The bind button checks that
 * a number was entered, sets Mod to 1 and shows a progress dialog. doTimeMethod and doReturnMethod
 * act only when Mod is 1: the first sends the request and keeps the reply in rest, and the second
 * reads rest to report success or the server's error.
 */
package com.welvotec.yztdplug;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.UipsysClient;

public class SjbdActivity extends GtActivity {

	private TextView back_view = null;
	private TextView sjbd_view = null;
	EditText edit_sjhm;
	int Mod = 0;

	private String uid;
	private PubData rest;
	Resources mResources = null; 

	@Override
	protected void doReturnMethod() {
		if(Mod == 1 && rest != null)
		{
			String ydm = rest.GetValue("HV_YDM");
			Log.d("SjbdActivity","ydm=["+ydm+"]"+"fhm="+rest.GetValue("V_FHM"));
			// HV_YDM "0000" means success: all tracked activities are closed, YjxzActivity is
			// started with the user id and MODE "1", and this screen finishes; any other code
			// shows HV_ERR instead.
			if(ydm.equals("0000")){
				new MessageDialog(SjbdActivity.this).Show("手机绑定成功！",5);
				exitallActivity();
				Intent gotoQmainIntent = new Intent();
				gotoQmainIntent.setClass(SjbdActivity.this, YjxzActivity.class);
				Bundle param = new Bundle();
				param.putString("Uid", uid);
				param.putString("MODE", "1");
		    	gotoQmainIntent.putExtras(param);
				startActivity(gotoQmainIntent);
				setResult(RESULT_CANCELED, getIntent());
		    	finish();
			}else{
				String verr = rest.GetValue("HV_ERR");
				new MessageDialog(SjbdActivity.this).Show(verr,3);
			}
		}		
	}

	@Override
	protected void doTimeMethod() {
		if(Mod == 1)
		{
			
			// Fields are split by "#|" and blocks are wrapped in "#*"; for uid u1 and number n the
			// string is "u1#|#*1#|1#|n#*".
			String sDataString = uid+"#|"+
					"#*"+"1"+
					"#|"+"1" +
					"#|"+edit_sjhm.getText().toString()+
					"#*";
			rest = UipsysClient.getClient(SjbdActivity.this).sendData("620002",
					sDataString);
			 
			// A null reply leaves rest null, so doReturnMethod shows nothing.
			if(rest==null){
				Log.d("SjbdActivity","sendData fail.");
			}
			
		}	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sjbd);
		addActivity(this);
		mResources = getResources();
		Bundle extras = getIntent().getExtras();// 接收传递过来的值
		// Extras must be present with V_YHID set, because uid goes into the request string.
		uid = extras.getString("V_YHID");

		back_view = (TextView) findViewById(R.id.sjbd_titlebar_button_left);
		sjbd_view = (TextView) findViewById(R.id.sjbd_titlebar_button_right);
		edit_sjhm = (EditText)findViewById(R.id.sjbd_sjhm);
		
		back_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});	
		
		sjbd_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(edit_sjhm.getText().toString().equals("")){
					new MessageDialog(SjbdActivity.this).Show("请输入需绑定的手机号码。",3);
				}else{
					Mod = 1;
					showDialog(mResources.getString(R.string.sys_process_title),
							mResources.getString(R.string.sys_loginning));
				}				
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED to the caller before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, getIntent());
	    	finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
