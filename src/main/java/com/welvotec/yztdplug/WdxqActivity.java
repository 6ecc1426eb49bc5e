/*
 * Shows one pickup point's details, passed in as intent extras, and lets the user confirm moving a
 * mail item to that point. The confirm handler sets Mod to 1 before calling showDialog.
 * doTimeMethod then sends request 600086, and doReturnMethod reads its reply from the shared rest
 * field. On a "0000" reply it writes the choice into PDA_T_YJFKXQB, sends requests 620007 and
 * 610212 and shows a dialog whose dismissal finishes with result 10. Back paths finish with result
 * 0.
 */
package com.welvotec.yztdplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.MyLog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.StaticFuncs;
import com.welvotec.yztdplug.untils.UipsysClient;

public class WdxqActivity extends GtActivity
{
	/**
	 * Assigned only in the confirm handler; while it is 0, both doTimeMethod and doReturnMethod
	 * return without doing anything.
	 */
	int Mod = 0; // 1：确认更改后提交
	Resources mResources = null;
	/**
	 * Holds the latest sendData reply: doTimeMethod stores the 600086 reply, and doReturnMethod
	 * reads it and then replaces it with the 620007 and 610212 replies in turn.
	 */
	private PubData rest;
	private MainDb mMainDb = null;
	private MyLog mMyLog = null;
	private String uid, yjlsh, yjhm, tdjh, lx, wdbh, lxdh, sjhm, khxm, sjdz, wddz;
	String wdmc, zzqbz;
	private String yysj;
	private TextView back_view, wdxz_view, wdmc_view, lxdh_view, wddz_view, yysj_view;

	/**
	 * Quotes a value for inline SQL by wrapping it in single quotes and doubling embedded ones, so
	 * O'Neil becomes 'O''Neil'; String.valueOf turns null into the text null, stored as 'null'.
	 */
	private static String sqlString(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Depends on rest having been filled by doTimeMethod, so it must run after that method for the
	 * same Mod == 1 pass.
	 */
	protected void doReturnMethod()
	{
		if (Mod == 1)
		{
			// A null reply means the 600086 send failed; the message is shown and the screen stays
			// open, with Mod still 1.
			if (rest == null)
			{
				MessageDialog mMessageDialog = new MessageDialog(this);
				mMessageDialog.Show("通讯失败", 3);
				return;
			}
			String ydm = rest.GetValue("HV_YDM");
			String fhm = rest.GetValue("V_FHM");
			Log.d("TdfkActivity", "ydm=[" + ydm + "]fhm=" + fhm);
			// Only "0000" is treated as success; any other code falls to the else branch, which
			// shows HV_ERR.
			if (ydm.equals("0000"))
			{
				// An empty result means no row exists for this yjlsh, which chooses the insert
				// branch below; otherwise the existing row is updated.
				String temp = mMainDb.getOneString("select yjlsh from PDA_T_YJFKXQB WHERE yjlsh=" + sqlString(yjlsh));
				if (!temp.equals(""))
				{
					// Only fkfs, wdid, zqwd and fkrq are changed; fkrq gets today's date in
					// yyyyMMdd form.
					mMainDb.update("update PDA_T_YJFKXQB set fkfs=" + sqlString(lx) + ",wdid=" + sqlString(wdbh)
						+ ",zqwd=" + sqlString(wdmc) + ",fkrq=" + sqlString(StaticFuncs.getDateTime("yyyyMMdd"))
						+ " where yjlsh=" + sqlString(yjlsh));
					mMainDb.commit();
				}
				else
				{
					// The yysj column is written as an empty string here, not from the yysj field.
					mMainDb.insert("insert into PDA_T_YJFKXQB(sjhm, khxm, sjdz, fkrq, yhid, yjlsh, yjhm, fkfs, yysj, wdid, zqwd)"
						+ " values(" + sqlString(sjhm) + "," + sqlString(khxm) + "," + sqlString(sjdz) + ","
						+ sqlString(StaticFuncs.getDateTime("yyyyMMdd")) + "," + sqlString(uid) + "," + sqlString(yjlsh) + "," + sqlString(yjhm)
						+ "," + sqlString(lx) + ",''," + sqlString(wdbh) + "," + sqlString(wdmc) + ")");
					mMainDb.commit();
				}
				// Fields are joined with "#|", so yjhm "A1" and wdbh "W5" give "A1#|W5#|1".
				String reqStr1 = yjhm + "#|" + wdbh + "#|" + "1";
				rest = UipsysClient.getClient(this).sendData("620007", reqStr1);
				// Failures of this call and of the 610212 call are only logged; the success dialog
				// below is still shown.
				if (rest == null)
				{
					mMyLog.d("WdxqActivity", "sendData fail.");
				}
				else
				{
					ydm = rest.GetValue("HV_YDM");
					fhm = rest.GetValue("V_FHM");
					mMyLog.d("WdxqActivity", "ydm=[" + ydm + "]fhm=" + fhm);
					if (ydm.equals("0000"))
					{
						mMyLog.d("Yztdplug", "保存转自取或预约投递的信息成功");
					}
					else
					{
						String errmsg = rest.GetValue("HV_ERR");
						mMyLog.d("Yztdplug", errmsg);
					}
				}
				// Body is uid and wdbh joined by "#|", e.g. "U1#|W5".
				String lsreq = uid + "#|" + wdbh;
				rest = UipsysClient.getClient(this).sendData("610212", lsreq);
				if (rest == null)
				{
					mMyLog.d("WdxqActivity", "sendData fail.");
				}
				else
				{
					ydm = rest.GetValue("HV_YDM");
					fhm = rest.GetValue("V_FHM");
					mMyLog.d("WdxqActivity", "ydm=[" + ydm + "]fhm=" + fhm);
					if (ydm.equals("0000"))
					{
						mMyLog.d("Yztdplug", "保存历史自取点信息成功");
					}
					else
					{
						String errmsg = rest.GetValue("HV_ERR");
						mMyLog.d("Yztdplug", errmsg);
					}
				}
				String titlemsg = "";
				// "" or "0" and "1" pick different texts; any other zzqbz value leaves the message
				// empty. A null zzqbz would throw here.
				if (zzqbz.equals("") || zzqbz.equals("0"))
				{
					titlemsg = "该邮件已成功转入" + wdmc + "进行自提。";
				}
				else if (zzqbz.equals("1"))
				{
					titlemsg = "该邮件的自提点已成功更改为" + wdmc + "。";
				}
				AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(titlemsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Result 10 tells the caller the change was saved; the cancel listener
							// returns the same code, so dismissing the dialog either way finishes
							// with it.
							setResult(10, getIntent());
							finish();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							setResult(10, getIntent());
							finish();
						}
					}).create();
				dlg.show();
			}
			else
			{
				// Error path: shows the server's HV_ERR text and leaves the activity open so the
				// user can retry.
				String errmsg = rest.GetValue("HV_ERR");
				MessageDialog mMessageDialog = new MessageDialog(this);
				mMessageDialog.Show(errmsg, 3);
			}
		}
	}

	/**
	 * Sends the change request; with yjlsh "7", yjhm "A1", tdjh "J", lx "2" and wdbh "W5" the body
	 * is "7#|A1#|J#|2#|#|W5#|W5", with an empty fifth field and wdbh sent twice.
	 */
	protected void doTimeMethod()
	{
		if (Mod == 1)
		{
			String reqStr = yjlsh + "#|" + yjhm + "#|" + tdjh + "#|" + lx + "#|" + "#|" + wdbh + "#|" + wdbh;
			rest = UipsysClient.getClient(this).sendData("600086", reqStr);
			// Only logged; a null rest makes doReturnMethod show its send-failure message.
			if (rest == null)
			{
				Log.d("WdxqActivity", "sendData fail.");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wdxq);
		addActivity(this);
		mResources = getResources();
		mMainDb = MainDb.getMainDb(this);
		mMyLog = MyLog.getMyLog(this);
		// Assumes the starting intent carries extras; a missing key leaves its field null.
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("V_YHID"); // 保存用户id
		yjlsh = bundle.getString("N_YJLSH");
		yjhm = bundle.getString("V_YJHM");
		tdjh = bundle.getString("C_TDJH");
		lx = bundle.getString("C_LX");
		wdbh = bundle.getString("V_ZQWDJGBH");
		wdmc = bundle.getString("V_WDMC");
		lxdh = bundle.getString("V_LXDH");
		wddz = bundle.getString("V_WDDZ");
		yysj = bundle.getString("V_YYSJ");
		sjhm = bundle.getString("V_SJHM");
		khxm = bundle.getString("V_KHXM");
		sjdz = bundle.getString("V_SJDZ");
		zzqbz = bundle.getString("V_ZZQBZ");

		back_view = (TextView) findViewById(R.id.wdxq_titlebar_button_left);
		wdxz_view = (TextView) findViewById(R.id.wdxq_titlebar_button_right);
		wdmc_view = (TextView) findViewById(R.id.wdxq_wdmc);
		lxdh_view = (TextView) findViewById(R.id.wdxq_lxdh);
		wddz_view = (TextView) findViewById(R.id.wdxq_wddz);
		yysj_view = (TextView) findViewById(R.id.wdxq_yysj);
		// The name view shows wdmc followed by the "(自提)" suffix.
		wdmc_view.setText(wdmc + "(自提)");
		lxdh_view.setText(lxdh);
		wddz_view.setText(wddz);
		yysj_view.setText(yysj);
		
		// Leaves with result 0 without sending anything.
		back_view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(0, getIntent());
				finish();
			}
		});

		wdxz_view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String titlemsg = "";
				// Same zzqbz rule as the result dialog: "" or "0" and "1" get different questions,
				// and other values an empty one.
				if (zzqbz.equals("") || zzqbz.equals("0"))
				{
					titlemsg = "您确认将该邮件转至" + wdmc + "进行自提吗？";
				}
				else if (zzqbz.equals("1"))
				{
					titlemsg = "您确认将该邮件的自提网点更改为" + wdmc + "吗？";
				}
				AlertDialog dlgg = new AlertDialog.Builder(WdxqActivity.this)
					.setTitle("提示")
					.setMessage(titlemsg)
					.setPositiveButton("确认",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Mod must be 1 before showDialog, since both the send and the
								// reply handling check it.
								Mod = 1;
								showDialog(mResources.getString(R.string.sys_process_title), mResources.getString(R.string.sys_loginning));
							}
						})
					.setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).create();
				dlgg.show();
			}
		});
	}

	/** 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 2 is the value onOptionsItemSelected switches on.
		menu.add(0, 2, 1, "手机绑定").setIcon(android.R.drawable.ic_menu_compass);
		return true;
	}

	/** 处理菜单点击动作 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Id 2 opens SjbdActivity with the current uid under V_YHID; other ids do nothing.
		switch (item.getItemId())
		{
		case 2:
		{
			Log.d("Yztdplug", "弹出菜单");
			Intent intent = new Intent();
			intent.setClass(WdxqActivity.this, SjbdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("V_YHID", uid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
		// Returns false for every item, including the handled one.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key finishes with result 0 like the title-bar button; super.onKeyDown is still
		// called afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(0, getIntent());
			WdxqActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
