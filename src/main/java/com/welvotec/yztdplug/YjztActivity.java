/*
 * Looks up one mail item's status by the number typed into edit_yjhm. The query button checks the
 * input is not empty and calls showDialog. doTimeMethod sends request 620004 and stores the reply
 * in rest, and doReturnMethod fills three text views from row 0 of the reply's COLL collection or
 * shows the error text.
 */
package com.welvotec.yztdplug;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.UipsysClient;

public class YjztActivity extends GtActivity
{
	/**
	 * Written by doTimeMethod and read by doReturnMethod, so those two must run in that order for
	 * each query.
	 */
	private PubData rest;
	EditText edit_yjhm;
	private TextView back_view, text_khxm, text_sjdz, text_yjzt; 
	private Button query_button;
	private String uid = "";
	String yjhm = "";
	Resources mResources = null;

	/**
	 * Reads the reply left in rest by doTimeMethod.
	 */
	protected void doReturnMethod()
	{
		if (rest == null)
		{
			// A failed send leaves rest null; the method returns without any message and the views
			// keep their old text.
			return;
		}
		String ydm = rest.GetValue("HV_YDM");
		String fhm = rest.GetValue("V_FHM");
		Log.d("YjztActivity", "ydm=[" + ydm + "]fhm=" + fhm);
		if (ydm.equals("0000"))
		{
			// Column 0 of the first COLL row holds a status code; "00" triggers the not-found
			// message and clears the views.
			String yjzt = rest.GetValue("COLL", 0, 0);
			if (yjzt.equals("00"))
			{
				MessageDialog mMessageDialog = new MessageDialog(this);
				mMessageDialog.Show("找不到对应的邮件信息。", 3);
				text_khxm.setText("");
				text_sjdz.setText("");
				text_yjzt.setText("");
			}
			// Runs for both outcomes of the "00" check, filling the views from row 0 columns 2, 3
			// and 6.
			text_khxm.setText(rest.GetValue("COLL", 0, 2));
			text_sjdz.setText(rest.GetValue("COLL", 0, 3));
			text_yjzt.setText(rest.GetValue("COLL", 0, 6));
		}
		else
		{
			// Any code other than "0000" shows the HV_ERR text instead of changing the views.
			String errmsg = rest.GetValue("HV_ERR");
			MessageDialog mMessageDialog = new MessageDialog(this);
			mMessageDialog.Show(errmsg, 3);
		}
	}

	protected void doTimeMethod()
	{
		// Body is uid and yjhm joined by "#|", e.g. "U1#|A123".
		String reqStr = uid + "#|" + yjhm;
		rest = UipsysClient.getClient(this).sendData("620004", reqStr);
		if (rest == null)
		{
			Log.d("YjztActivity", "sendData fail.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yjzt);
		mResources = getResources();
		Bundle bundle = getIntent().getExtras();
		// Requires extras on the intent; uid stays as read, and may be null if V_YHID is absent.
		uid = bundle.getString("V_YHID"); // 保存用户id

		edit_yjhm = (EditText) findViewById(R.id.yjzt_yjhm);
		text_khxm = (TextView) findViewById(R.id.yjzt_khxm);
		text_sjdz = (TextView) findViewById(R.id.yjzt_sjdz);
		text_yjzt = (TextView) findViewById(R.id.yjzt_yjzt);
		back_view = (TextView) findViewById(R.id.yjzt_titlebar_button_left);
		query_button = (Button) findViewById(R.id.yjzt_query_button);

		back_view.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(0, getIntent());
				YjztActivity.this.finish();
			}
		});

		query_button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				yjhm = edit_yjhm.getText().toString();
				// getText().toString() does not return null here, so the empty-string test is what
				// blocks empty input.
				if (yjhm == null || yjhm.equals(""))
				{
					MessageDialog mMessageDialog = new MessageDialog(YjztActivity.this);
					mMessageDialog.Show("邮件号码不能为空。", 3);
				}
				else
				{
					showDialog(mResources.getString(R.string.sys_process_title), mResources.getString(R.string.sys_loginning));
				}
			}
		});
	}

	/** 截获返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) // 捕捉返回键
	{
		// Back key finishes with result 0; super.onKeyDown is still called.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(0, getIntent());
			YjztActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
