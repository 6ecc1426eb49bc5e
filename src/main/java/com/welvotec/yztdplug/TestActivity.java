/*
 * Manual test screen using fixed values: one button opens YjxzActivity with a sample Uid and
 * Mobile, and the other calls YzxbBase.registerYzxb and reports its boolean result in a dialog.
 */
package com.welvotec.yztdplug;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welvotec.yztdplug.ui.MessageDialog;

public class TestActivity extends GtActivity {

	private Button testbutton;
	private Button sjbdbutton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test);
		
		testbutton = (Button) findViewById(R.id.test_button);
		testbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent gotoQmainIntent = new Intent();
				// YjxzActivity gets Uid and Mobile here but no MODE extra, unlike the launch from
				// SjbdActivity.
				gotoQmainIntent.setClass(TestActivity.this, YjxzActivity.class);
				Bundle param = new Bundle();
				param.putString("Uid", "102702");
				param.putString("Mobile", "13900001111");
		    	gotoQmainIntent.putExtras(param);
				startActivity(gotoQmainIntent);
			}
		});
		
		sjbdbutton = (Button) findViewById(R.id.sjbd_button);
		sjbdbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(YzxbBase.registerYzxb(TestActivity.this, "10080", "13900001111")){
					new MessageDialog(TestActivity.this).Show("手机绑定成功！",5);
				}else{
					new MessageDialog(TestActivity.this).Show("手机绑定失败！",5);
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On back, the caller receives RESULT_CANCELED together with fixed Uid, LOGIN_SECKEY and
		// Mobile extras, and the default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("Yztdplug","返回投递界面.");
			Bundle params = new Bundle();
			params.putString("Uid", "10080");
			params.putString("LOGIN_SECKEY", "OK");
			params.putString("Mobile", "13900001111");
			Intent intent = new Intent();
			intent.putExtras(params);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
