/*
 * Lists account, order, address, about and message entries and opens the matching screen when one
 * of them is clicked. onCreate must look up the five rows before onClick_Event can match a click
 * against them.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.subscription.Id;
import com.veltelio.android.subscription.Layout;
import com.veltelio.android.subscription.StringIds;

/**
 * 更多/我界面
 */
public class MoreActivity extends Activity 
{
	/** 标题栏*/
	private TextView titleView;
	/** 我的帐户 */
	private RelativeLayout myAccountRow;
	/** 地址管理 */
	private RelativeLayout addressRow;
	/** 我的订单 */
	private RelativeLayout orderRow;
	/** 关于 */
	private RelativeLayout aboutRow;
	/** 我的消息 */
	private RelativeLayout messageRow;
	
	/**
	 * 控件点击事件
	 */
	public void onClick_Event(View v) 
	{
		
		// Views are matched by identity against the rows found in onCreate; a view that is none of
		// them does nothing.
		if (v == myAccountRow) 
		{
			startActivity(new Intent(MoreActivity.this, MyAccountActivity.class));
		}
		
		if (v == orderRow)
		{
			startActivity(new Intent(MoreActivity.this, MyOrderActivity.class));	
		}
		
		if (v == addressRow)
		{
			startActivity(new Intent(MoreActivity.this, Addr_manage_activity.class));
		}
		
		if (v == aboutRow)
		{
			startActivity(new Intent(MoreActivity.this, BkdyAboutActivity.class));
		}
		
		
		if (v == messageRow)
		{
			// The message row opens no screen and only shows a long toast.
			Toast.makeText(getApplicationContext(), "正在努力开发中....", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * onCreate 部分
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(Layout.more_activity);
		
		titleView = (TextView) findViewById(Id.activity_title);
		titleView.setText(this.getString(StringIds.tab_radio_5));
		
		myAccountRow = (RelativeLayout) findViewById(Id.more_my_account);
		addressRow = (RelativeLayout) findViewById(Id.more_addressmanage);
		orderRow = (RelativeLayout) findViewById(Id.more_my_order);
		aboutRow = (RelativeLayout) findViewById(Id.about);
		messageRow = (RelativeLayout) findViewById(Id.more_my_message);
	}

	/**
	 * 回退键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		/*
		 * 回退键不在此页处理
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back is reported as not handled here, and the default handling in super is skipped.
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

}
