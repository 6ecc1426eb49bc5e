/*
 * Shows one mail item's details and records the recipient's delivery choice: either door delivery
 * on a chosen date and half-day, or a move to picking the item up at an outlet. onCreate fills the
 * fields and text views from the intent extras, sets which buttons show, then sets Mod to 3 and
 * calls showDialog. Every server action follows the same pattern: set Mod, then call showDialog;
 * doTimeMethod builds a "#|"-joined payload for that Mod and stores the reply in rest, and
 * doReturnMethod reads rest under the same Mod. Mod 4 opens another activity, and any returning
 * activity triggers a Mod 2 refresh through onActivityResult. The mail fields are shared mutable
 * state that each step reads and overwrites.
 */
package com.welvotec.yztdplug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.MyLog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.StaticFuncs;
import com.welvotec.yztdplug.untils.UipsysClient;
import com.welvotec.yztdplug.wheelview.ArrayWheelAdapter;
import com.welvotec.yztdplug.wheelview.NumericWheelAdapter;
import com.welvotec.yztdplug.wheelview.OnWheelChangedListener;
import com.welvotec.yztdplug.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TdfkActivity extends GtActivity{
	/**
	 * The year wheel maps index 0 to START_YEAR, so year = index + START_YEAR; 1990 to 2100 gives
	 * 111 entries.
	 */
	static int START_YEAR = 1990;
	private static int END_YEAR = 2100;
	private TextView text_yjhm,text_khxm,text_sjdz,text_ytsj,lscx_view,back_view;
	private Button cssz_button,yyzt_button,zqwd_button;
	LinearLayout yysj_linear;
	EditText edit_yysj;
	/**
	 * Kept in a field so the picker's sure and cancel listeners can dismiss it; a new dialog is
	 * built each time the picker opens.
	 */
	Dialog dialog2;
	//预约时间输入状态（0：未显示预约时间 1：已显示预约时间，待确定反馈）
	int yyzt_flg = 0;
	//界面工作模式（1：预约投递反馈，2：刷新邮件信息，3：邮件已读标志，4：查询历史自提点）
	int Mod = 0;
	/**
	 * Reply of the latest sendData call, or null when sending failed, in which case doReturnMethod
	 * returns without touching the UI; Mod 1 handling reassigns it for its follow-up requests.
	 */
	private PubData rest;
	private MainDb mMainDb = null;
	MyLog mMyLog = null;
    String uid = "";
	//预约类型
	String lx = "";
	//预约日期时间
	String ytrq = "";
	//自取网点机构编号
	private String zqwdjgbh = "";
	//保管格洞号
	private String bggdh = "";
	//邮件号码
	String yjhm = "";
	//邮件流水号
	private String yjlsh = "";
	//投递机构编号
	private String tdjh = "";
	//收件方手机号码
	private String sjhm = "";
	//上下午
	String sxw = "";
	//系统标志
	private String xtbz = "";
	//邮件类型
	private String yjlx = "";
	/**
	 * These values come from the extras and are forwarded unchanged in the Mod 4 bundles; cqbz and
	 * csmc are only set in onCreate, so the cqbz button rule always uses the value the activity
	 * was opened with.
	 */
	private String xzqh = "";
	private String khxm = "";
	private String sjdz = "";
	private String yjzt = "";
	private String zjbz = "";
	private String cqbz = "";
	private String csmc = "";
	private String zzqbz = "";
	Resources mResources = null;
	/**
	 * Labels for the half-day wheel; the chosen label ends up after the space in edit_yysj and
	 * later becomes sxw.
	 */
	String[] arrStr = new String[]{"上午","下午"};

	//SQL字符串中的单引号转义
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds the request for the current Mod and stores the reply in rest; Mod must already be
	 * set, and doReturnMethod must read rest under the same Mod.
	 */
	protected void doTimeMethod(){
		if(Mod == 1){
			// Field order is fixed: serial, number, delivery office, type, date, outlet, slot,
			// half-day; sxw is trimmed because it keeps the leading space from the split of
			// edit_yysj.
			String data = yjlsh+"#|"+
					yjhm+"#|"+
					tdjh+"#|"+
					lx+"#|"+
					ytrq+"#|"+
					zqwdjgbh+"#|"+
					bggdh+"#|"+
					sxw.trim();
			rest = UipsysClient.getClient(this).sendData("600086", data);
			if(rest==null){
				mMyLog.d("TdfkActivity", "sendData fail.");
			}
		}else if(Mod == 2){
			// Refresh request: user id and mail number, the same payload Mod 1 sends after a
			// successful feedback.
			String data = uid+"#|"+yjhm;
			rest = UipsysClient.getClient(this).sendData("620004", data);
			if(rest==null){
				mMyLog.d("TdfkActivity", "sendData fail.");
			}
		}else if(Mod == 3){
			// Only the mail number is sent to set the read flag.
			String data = yjhm;
			rest = UipsysClient.getClient(this).sendData("620008", data);
			if(rest==null){
				mMyLog.d("TdfkActivity", "sendData fail.");
			}
		}else if(Mod == 4){
			// refid and ssbh are sent empty, the user id goes in the phone slot and the flag is
			// "1".
			String refid="";
	        String ssbh="";
	        String phone=uid;
	        String flag="1";
	        String data=refid+"#|" +
	                   ssbh+"#|" +
	                   phone+"#|" +
	                   flag;
	        rest=UipsysClient.getClient(this).sendData("610208",data);
			if(rest==null){
				Log.d("TdfkActivity", "sendData fail.");
			}
		}
	}
	/**
	 * Handles the reply in rest for the current Mod; "0000" in HV_YDM means success, and HV_ERR
	 * holds the error text otherwise.
	 */
	protected void doReturnMethod(){
		if(rest==null){
			return;
		}
		if(Mod == 1){
			String ydm = rest.GetValue("HV_YDM");
			String fhm = rest.GetValue("V_FHM");
			mMyLog.d("TdfkActivity", "ydm=[" + ydm + "]fhm=" + fhm);

			if (ydm.equals("0000")) {

				// Updates the local feedback row if one with this yjlsh already exists, otherwise
				// inserts a new one, so each serial keeps a single row with fkfs '1', the chosen
				// date and today's date as yyyyMMdd.
				String tdfkDb = mMainDb.getOneString("select yjlsh from PDA_T_YJFKXQB WHERE yjlsh='"+escapeSql(yjlsh)+"'");
				if(!tdfkDb.equals("")){
					mMainDb.update("update PDA_T_YJFKXQB set fkfs='"+"1'"+
										",yysj='"+escapeSql(ytrq)+"',"+
										"fkrq='"+StaticFuncs.getDateTime("yyyyMMdd")+"'"+
										" where yjlsh='"+escapeSql(yjlsh)+"'");
					mMainDb.commit();
				}else{
					mMainDb.insert("insert into PDA_T_YJFKXQB(sjhm, khxm, sjdz, fkrq, yhid, yjlsh, yjhm, fkfs, yysj) values('"+escapeSql(sjhm)+"','"+
							escapeSql(text_khxm.getText().toString())+"','"+
							escapeSql(text_sjdz.getText().toString())+"','"+
							StaticFuncs.getDateTime("yyyyMMdd")+"','"+
							escapeSql(uid)+"','"+escapeSql(yjlsh)+"','"+
							escapeSql(yjhm)+"',"+"'1','"+escapeSql(ytrq)+"')");
					mMainDb.commit();
				}

				// Follow-up request with mail number, date and "0"; its result is only logged and
				// does not stop the refresh below.
				String loginData = yjhm+"#|"+ytrq+"#|"+"0";
				rest = UipsysClient.getClient(this).sendData("620007", loginData);
				if(rest==null){
					mMyLog.d("TdfkActivity", "sendData fail.");
				}else{
				ydm = rest.GetValue("HV_YDM");
				fhm = rest.GetValue("V_FHM");
				mMyLog.d("TdfkActivity", "ydm=[" + ydm + "]fhm=" + fhm);
				if (ydm.equals("0000")) {
					mMyLog.d("Yztdplug", "保存转自取或预约投递的信息成功");
				} else {
					String fhcw = rest.GetValue("HV_ERR");
					mMyLog.d("Yztdplug", fhcw);
				}
				
				}
				// Re-fetches the item and reloads the fields and views; unlike Mod 2, this path
				// does not reload zzqbz or apply the yjlx "6" rule.
				String data = uid+"#|"+yjhm;
				rest = UipsysClient.getClient(this).sendData("620004", data);
				if(rest==null){
					mMyLog.d("TdfkActivity", "sendData fail.");
				}else{
				ydm = rest.GetValue("HV_YDM");
				fhm = rest.GetValue("V_FHM");
				mMyLog.d("TdfkActivity", "ydm=[" + ydm + "]fhm=" + fhm);
				if (ydm.equals("0000")) {
					yjlsh = rest.GetValue("COLL", 0, 0);
					khxm= rest.GetValue("COLL", 0, 2);
					sjdz = rest.GetValue("COLL", 0, 3);
					zjbz = rest.GetValue("COLL", 0, 5);
					yjzt = rest.GetValue("COLL", 0, 6);
					yjhm = rest.GetValue("COLL", 0, 7);
					tdjh = rest.GetValue("COLL", 0, 1);
					sjhm = rest.GetValue("COLL", 0, 8);
					xtbz = rest.GetValue("COLL", 0, 9);
					yjlx = rest.GetValue("COLL", 0, 10);
					xzqh = rest.GetValue("COLL", 0, 11);
					UipsysClient.setSfdm(rest.GetValue("COLL", 0, 12));
					mMyLog.d("Yztdplug","yjhm="+yjhm+",xtbz="+xtbz+",zjbz="+rest.GetValue("COLL", 0, 5)+",dfdm="+rest.GetValue("COLL", 0, 12));

					text_yjhm.setText(yjhm);
					text_khxm.setText(khxm);
					text_sjdz.setText(sjdz);
					text_ytsj.setText(yjzt);
					
					// Same visibility rules as in onCreate without the yjlx check; the picker row
					// is then closed and the button reset to its first-click state.
					if(yjhm.equals("")){
						yyzt_button.setVisibility(View.GONE);
						zqwd_button.setVisibility(View.GONE);
					}else{
						if(xtbz.equals("0")){
							yyzt_button.setVisibility(View.GONE);
							zqwd_button.setVisibility(View.VISIBLE);
						}else if(xtbz.equals("1")){
							yyzt_button.setVisibility(View.VISIBLE);
							if(zjbz.equals("2")){
								yyzt_button.setVisibility(View.GONE);
								zqwd_button.setVisibility(View.GONE);
							}else{
								yyzt_button.setVisibility(View.VISIBLE);
								zqwd_button.setVisibility(View.VISIBLE);
							}
						}

						if(cqbz.equals("5") || cqbz.equals("6")){
							yyzt_button.setVisibility(View.GONE);
						}
					}
					yysj_linear.setVisibility(View.GONE);
					yyzt_button.setText("预约投递");
					yyzt_flg = 0;
				} else {
					String fhcw = rest.GetValue("HV_ERR");
					mMyLog.d("Yztdplug", fhcw);
				}
				}
				// Shown whenever the first reply succeeded, whatever the follow-up replies
				// returned.
				StaticFuncs.MessageBox(this, "提示", "邮件信息反馈成功。");
			} else {
				String fhcw = rest.GetValue("HV_ERR");
				// Failure of the main request shows HV_ERR, and the local table is left untouched.
				new MessageDialog(TdfkActivity.this).Show(fhcw, 3);
			}
		}else if(Mod == 2){
			String ydm = rest.GetValue("HV_YDM");
			String fhm = rest.GetValue("V_FHM");
			mMyLog.d("TdfkActivity", "ydm=[" + ydm + "]fhm=" + fhm);

			if (ydm.equals("0000")) {
				yjlsh = rest.GetValue("COLL", 0, 0);
				khxm= rest.GetValue("COLL", 0, 2);
				sjdz = rest.GetValue("COLL", 0, 3);
				zjbz = rest.GetValue("COLL", 0, 5);
				yjzt = rest.GetValue("COLL", 0, 6);
				yjhm = rest.GetValue("COLL", 0, 7);
				tdjh = rest.GetValue("COLL", 0, 1);
				sjhm = rest.GetValue("COLL", 0, 8);
				xtbz = rest.GetValue("COLL", 0, 9);
				yjlx = rest.GetValue("COLL", 0, 10);
				xzqh = rest.GetValue("COLL", 0, 11);
				zzqbz = rest.GetValue("COLL", 0, 17);
				UipsysClient.setSfdm(rest.GetValue("COLL", 0, 12));
				mMyLog.d("Yztdplug","yjhm="+yjhm+",xtbz="+xtbz+",zjbz="+rest.GetValue("COLL", 0, 5)+",dfdm="+rest.GetValue("COLL", 0, 12));

				text_yjhm.setText(yjhm);
				text_khxm.setText(khxm);
				text_sjdz.setText(sjdz);
				text_ytsj.setText(yjzt);
				
				// Visibility rules as in onCreate, including yjlx "6" hiding both buttons.
				if(yjhm.equals("")){
					yyzt_button.setVisibility(View.GONE);
					zqwd_button.setVisibility(View.GONE);
				}else{
					if(xtbz.equals("0")){
						yyzt_button.setVisibility(View.GONE);
						zqwd_button.setVisibility(View.VISIBLE);
					}else if(xtbz.equals("1")){
						yyzt_button.setVisibility(View.VISIBLE);
						if(zjbz.equals("2")){
							yyzt_button.setVisibility(View.GONE);
							zqwd_button.setVisibility(View.GONE);
						}else{
							yyzt_button.setVisibility(View.VISIBLE);
							zqwd_button.setVisibility(View.VISIBLE);
						}
					}

					if(cqbz.equals("5") || cqbz.equals("6")){
						yyzt_button.setVisibility(View.GONE);
					}
					
					if(yjlx.equals("6")){
						yyzt_button.setVisibility(View.GONE);
						zqwd_button.setVisibility(View.GONE);
					}
				}

				yysj_linear.setVisibility(View.GONE);
				yyzt_button.setText("预约投递");
				yyzt_flg = 0;
				// yyzt_button ends hidden whatever the checks above decided, so after a refresh
				// only zqwd_button can remain visible.
				yyzt_button.setVisibility(View.GONE);

			} else {
				String fhcw = rest.GetValue("HV_ERR");
				new MessageDialog(TdfkActivity.this).Show(fhcw, 3);
			}
		}else if(Mod == 3){
			String ydm = rest.GetValue("HV_YDM");
			String fhm = rest.GetValue("V_FHM");
			mMyLog.d("TdfkActivity", "ydm=[" + ydm + "]fhm=" + fhm);

			if (ydm.equals("0000")) {
				mMyLog.d("Yztdplug", "邮件已读标志成功。");
			} else {
				mMyLog.d("Yztdplug", "邮件已读标志失败。");
			}
		}else if(Mod == 4){
            String ydm = rest.GetValue("HV_YDM");
            Log.d("DzxzActivity", "ydm=["+ydm+"]fhm="+rest.GetValue("V_FHM"));
            if(ydm.equals("0000")){
                // Reads cell (0,0) of the "COOL" collection; "00" sends the user to WdmapActivity,
                // any other value to LswdActivity.
                String str2=rest.GetValue("COOL", 0, 0);
                if(str2.equals("00")){
                    new MessageDialog(this).Show("没有匹配的历史自提点信息。", 3);
                    Intent tdfkpage=new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("N_YJLSH", yjlsh);
                    bundle.putString("V_YJHM",yjhm);
                    bundle.putString("C_TDJH", tdjh);
                    bundle.putString("V_YHID", uid);
                    bundle.putString("V_SJHM", sjhm);
                    bundle.putString("V_KHXM", khxm);
                    bundle.putString("V_SJDZ", sjdz);
                    bundle.putString("C_XTBZ", xtbz);
                    bundle.putString("C_YJLX", yjlx);
                    bundle.putString("V_XZQH", xzqh);
                    bundle.putString("V_CSMC", csmc);
                    bundle.putString("V_ZZQBZ", zzqbz);
                    tdfkpage.setClass(this, WdmapActivity.class);
                    tdfkpage.putExtras(bundle);
                    // Request code 10; on return, onActivityResult refreshes the item whatever the
                    // code.
                    startActivityForResult(tdfkpage, 10);
                    
                }else{
                    Intent busispage=new Intent();
                    Bundle bundle=new Bundle();
					// C_MODE 5 is set only for LswdActivity, and the names are taken from the
					// views rather than the fields.
					bundle.putInt("C_MODE", 5);
                    bundle.putString("N_YJLSH", yjlsh);
                    bundle.putString("V_YJHM",yjhm);
                    bundle.putString("C_TDJH", tdjh);
                    bundle.putString("V_YHID", uid);
                    bundle.putString("V_SJHM", sjhm);
                    bundle.putString("V_KHXM", text_khxm.getText().toString());
                    bundle.putString("V_SJDZ", text_sjdz.getText().toString());
                    bundle.putString("C_XTBZ", xtbz);
                    bundle.putString("C_YJLX", yjlx);
                    bundle.putString("V_XZQH", xzqh);
                    bundle.putString("V_CSMC", csmc);
                    bundle.putString("V_ZZQBZ", zzqbz);
                    busispage.setClass(this, LswdActivity.class);
                    busispage.putExtras(bundle);
                    startActivityForResult(busispage, 3);
                }

            }else{
                // On a failed query the error is shown, and the user still goes to WdmapActivity
                // with the same bundle as the "00" case.
                String fhcw=rest.GetValue("HV_ERR");
                new MessageDialog(this).Show(fhcw, 3);
                //弹出自提点选择
                Intent tdfkpage=new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("N_YJLSH", yjlsh);
                bundle.putString("V_YJHM",yjhm);
                bundle.putString("C_TDJH", tdjh);
                bundle.putString("V_YHID", uid);
                bundle.putString("V_SJHM", sjhm);
                bundle.putString("V_KHXM", khxm);
                bundle.putString("V_SJDZ", sjdz);
                bundle.putString("C_XTBZ", xtbz);
                bundle.putString("C_YJLX", yjlx);
                bundle.putString("V_XZQH", xzqh);
                bundle.putString("V_CSMC", csmc);
                bundle.putString("V_ZZQBZ", zzqbz);
                tdfkpage.setClass(this, WdmapActivity.class);
                tdfkpage.putExtras(bundle);
                startActivityForResult(tdfkpage, 10);
            }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mMyLog.d("Yztdplug", "进入onActivityResult。");
		Mod = 2;
		showDialog(mResources.getString(R.string.sys_process_title),mResources.getString(R.string.sys_loginning));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tdfk);
		this.addActivity(this);
		
		mResources = getResources();
		mMainDb = MainDb.getMainDb(this);
		mMyLog = MyLog.getMyLog(this);
		mMyLog.d("Yztdplug", "进入onCreate。");
		text_yjhm = (TextView)findViewById(R.id.tdfk_yjhm);
		text_khxm = (TextView)findViewById(R.id.tdfk_khxm);
		text_sjdz = (TextView)findViewById(R.id.tdfk_sjdz);
		text_ytsj = (TextView)findViewById(R.id.tdfk_ytsj);
		lscx_view = (TextView)findViewById(R.id.tdfk_titlebar_button_right);
		back_view = (TextView)findViewById(R.id.tdfk_titlebar_button_left);
				
		cssz_button = (Button)findViewById(R.id.tdfk_cssz_button);
		yyzt_button = (Button)findViewById(R.id.tdfk_yyzt_button);
		zqwd_button = (Button)findViewById(R.id.tdfk_zqwd_button);
		yysj_linear = (LinearLayout)findViewById(R.id.tdfk_yysj_linear);
		
		// Extras are required; yjhm, xtbz, zjbz, cqbz and yjlx must be non-null because equals is
		// called on them below.
		Bundle data = this.getIntent().getExtras();
		uid = data.getString("V_YHID");
		yjlsh = data.getString("N_YJLSH");
		yjhm = data.getString("V_YJHM");
		tdjh = data.getString("C_TDJH");
		sjhm = data.getString("V_SJHM");
		khxm = data.getString("V_KHXM");
		sjdz = data.getString("V_SJDZ");
		xtbz = data.getString("C_XTBZ");
		yjlx = data.getString("C_YJLX");
		xzqh = data.getString("V_XZQH");
		yjzt = data.getString("V_YJZT");
		zjbz = data.getString("C_ZJBZ");
		cqbz = data.getString("C_CQBZ");
		csmc = data.getString("V_CSMC");
		zzqbz = data.getString("C_ZZQBZ");
		text_yjhm.setText(yjhm);
		text_khxm.setText(khxm);
		text_sjdz.setText(sjdz);
		text_ytsj.setText(yjzt);
		// No mail number hides both buttons; xtbz "0" shows only pickup; xtbz "1" shows both
		// unless zjbz is "2", which hides both; cqbz "5" or "6" hides delivery and yjlx "6" hides
		// both.
		if(yjhm.equals("")){
			yyzt_button.setVisibility(View.GONE);
			zqwd_button.setVisibility(View.GONE);
		}else{
			if(xtbz.equals("0")){			
				yyzt_button.setVisibility(View.GONE);
				zqwd_button.setVisibility(View.VISIBLE);
			}else if(xtbz.equals("1")){
				yyzt_button.setVisibility(View.VISIBLE);
				if(zjbz.equals("2")){
					yyzt_button.setVisibility(View.GONE);
					zqwd_button.setVisibility(View.GONE);
				}else{
					yyzt_button.setVisibility(View.VISIBLE);
					zqwd_button.setVisibility(View.VISIBLE);
				}
			}

			if(cqbz.equals("5") || cqbz.equals("6")){
				yyzt_button.setVisibility(View.GONE);
			}
			
			if(yjlx.equals("6")){
				yyzt_button.setVisibility(View.GONE);
				zqwd_button.setVisibility(View.GONE);
			}
		}
		yysj_linear.setVisibility(View.GONE);
		// The delivery button ends hidden whatever the rules above decided, and the picker row
		// starts closed.
		yyzt_button.setVisibility(View.GONE);
		
		edit_yysj = (EditText)findViewById(R.id.tdfk_yysj);
		// Not focusable, so the keyboard never opens; a tap opens the wheel picker, and the picker
		// is the only source of its text.
		edit_yysj.setFocusable(false);
		edit_yysj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker();
			}
		});
		
		//调用历史查询
		lscx_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyLog.d("Yztdplug", "调用历史查询界面");
				Intent lspage=new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("V_YHID", uid);
				lspage.setClass(TdfkActivity.this, LscxActivity.class);
				lspage.putExtras(bundle);
				// Request code 1; the refresh on return comes from onActivityResult.
				startActivityForResult(lspage, 1);
			}
		});
		//返回功能
		back_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyLog.d("Yztdplug", "调用返回功能");
				// Result code 10 with the original intent is returned, the same as on the back
				// key.
				TdfkActivity.this.setResult(10,TdfkActivity.this.getIntent());
				TdfkActivity.this.finish();
			}
		});
		
		//调用手机邮局邮件查询界面
		cssz_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyLog.d("Yztdplug", "调用邮件查询界面");
				try {
					Intent intent = new Intent();
					// Implicit intent to an external app; if no app handles it,
					// startActivityForResult throws and the catch shows a message instead of
					// crashing.
					intent.setAction("com.talvilix.tordarel.android.action.QPOSTMAILUI");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("MailNumber", yjhm);
					intent.putExtra("MailType", "1");
					startActivityForResult(intent, 2);
				} catch (Exception e) {
					new MessageDialog(TdfkActivity.this).Show("无法调用手机邮局查询界面。",3);
				}   
			}
		});
		//预约投递
		yyzt_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyLog.d("Yztdplug", "调用预约投递功能");
				// Two-step button: the first click opens the date row and relabels the button, and
				// the second click validates and confirms.
				if(yyzt_flg == 0){
					yysj_linear.setVisibility(View.VISIBLE);
					yyzt_button.setText("确定反馈");
					yyzt_flg = 1;			
				}else{
					String sj = edit_yysj.getText().toString();
					if(sj != null && !sj.equals("")){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					    Date d = new Date();
					    // Text is "yyyy-MM-dd label", so sxw gets " label" with its leading space
					    // and ytrq the date part; this overwrites the ytrq the picker set.
					    sxw = sj.substring(sj.indexOf(" "));
					    ytrq = sj.substring(0, sj.indexOf(" "));
					    mMyLog.d("Yztdplug", "sxw="+sxw);
					    mMyLog.d("Yztdplug", "ytrq="+ytrq);
						//预约日期限制在当前日期1-5天内
					    int daygap = StaticFuncs.getDayGapCount("yyyyMMdd", sdf.format(d), ytrq.replace("-", ""));
						// With dashes removed, the date is compared with today; a gap of 0 (today)
						// or 6 and more is rejected, and only gaps of 1 to 5 continue.
						if((daygap<1)||(daygap>5)){
							new MessageDialog(TdfkActivity.this).Show("预约日期只能在当前日期后1-5天内。",3);
							return;
						}
						new AlertDialog.Builder(TdfkActivity.this).setTitle("提示").setMessage("确认对邮件进行预约投递反馈？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Mod 1 is set only when the user confirms; cancelling leaves Mod
								// and the form unchanged.
								lx = "1";//上门投递
								Mod = 1;
								showDialog(mResources.getString(R.string.sys_process_title),mResources.getString(R.string.sys_loginning));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create().show();
					}else{
						new MessageDialog(TdfkActivity.this).Show("请选择预约时间。",3);
					}
				}
			}
		});
		//网点自提
		zqwd_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyLog.d("Yztdplug", "调用自取网点功能");
				// Closes the delivery form so a later delivery click starts from the first step
				// again.
				yysj_linear.setVisibility(View.GONE);
				yyzt_button.setText("预约投递");
				yyzt_flg = 0;
				Mod=4;
				showDialog(mResources.getString(R.string.sys_process_title),mResources.getString(R.string.sys_loginning));
			}
		});
		
		//界面加载后设置邮件已读标志
		Mod=3;
		// Set last, after all listeners exist, so the read-flag request runs once per creation.
		showDialog(mResources.getString(R.string.sys_process_title),mResources.getString(R.string.sys_loginning));
	}

	/**
	 * Builds a dialog with year, month, day and half-day wheels set to today and writes the choice
	 * into edit_yysj and ytrq.
	 */
	final void showDateTimePicker() {
		final Calendar c = Calendar.getInstance();
		final int curYear = c.get(Calendar.YEAR);
		final int curMonth = c.get(Calendar.MONTH);// 通过Calendar算出的月数要+1
		final int curDate = c.get(Calendar.DATE);
		final int curHour = c.get(Calendar.HOUR_OF_DAY);
		final int curMinute = c.get(Calendar.MINUTE);

		String[] strBigMonths = { "1", "3", "5", "7", "8", "10", "12" };
		String[] strSmallMonths = { "4", "6", "9", "11" };

		// 大月份有31天，小月份有30天，二月份取决于闰年
		final List<String> listBigMonth = Arrays.asList(strBigMonths);
		final List<String> listSmallMonth = Arrays.asList(strSmallMonths);

		dialog2 = new Dialog(TdfkActivity.this);
		dialog2.setTitle("请选择日期与时间");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dateView = inflater.inflate(R.layout.layout_time, null);

		//年
		final WheelView year = (WheelView) dateView.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		year.setCyclic(true);
		year.setLabel("年");
		// Current year becomes an index by subtracting START_YEAR.
		year.setCurrentItem(curYear - START_YEAR);
		//月
		final WheelView month = (WheelView) dateView.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setCyclic(true);
		month.setLabel("月");
		// Calendar.MONTH is zero-based, and the month wheel index 0 is January, so it is used
		// directly.
		month.setCurrentItem(curMonth);
		//日
		final WheelView day = (WheelView) dateView.findViewById(R.id.day);
		// The day count follows the current month: 31 for listBigMonth, 30 for listSmallMonth, and
		// February gets 29 in a leap year (1900 no, 2000 yes) or 28.
		day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (listBigMonth.contains(String.valueOf(curMonth + 1))) {
			day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (listSmallMonth.contains(String.valueOf(curMonth + 1))) {
			day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if (((curYear % 4 == 0) && (curYear % 100 != 0))
					|| (curYear % 400 == 0))
				day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		day.setLabel("日");
		// Day wheel index 0 is day 1.
		day.setCurrentItem(curDate - 1);

		// 上下午
		ArrayWheelAdapter<String> adapter =new ArrayWheelAdapter<String>(arrStr);
    	final WheelView hourWheel = (WheelView) dateView.findViewById(R.id.hour);
    	hourWheel.setAdapter(adapter);
    	hourWheel.setCyclic(true);
    	// The half-day wheel always starts on the first label.
    	hourWheel.setCurrentItem(0);

		// 添加"月"监听
		OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
			
			// Month change: newValue is an index, so +1 gives the month number, which picks the
			// new day range with the current year.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				int year_num = year.getCurrentItem() + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (listBigMonth.contains(String.valueOf(month_num))) {
					day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (listSmallMonth.contains(String.valueOf(month_num))) {
					day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"年"监听
		OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
			
			// Year change only matters for February, but the day adapter is rebuilt for every
			// month.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (listBigMonth.contains(String.valueOf(month.getCurrentItem() + 1))) {
					day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (listSmallMonth.contains(String.valueOf(month.getCurrentItem() + 1))) {
					day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// 闰年
					if ((((year_num) % 4 == 0) && ((year_num) % 100 != 0))
							|| ((year_num) % 400 == 0))
						day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// Listeners are added after the initial items are set, so the start values do not rebuild
		// the day adapter.
		year.addChangingListener(wheelListenerYear);
		month.addChangingListener(wheelListenerMonth);

		// 选择器字体大小
		int textSize = 18;
		
		day.TEXT_SIZE = textSize;
		hourWheel.TEXT_SIZE = textSize;
		month.TEXT_SIZE = textSize;
		year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) dateView.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) dateView.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				DecimalFormat df = new DecimalFormat("00");
				Log.d("KKKK", (year.getCurrentItem()+START_YEAR)+"-"+df.format(month.getCurrentItem()+1)+"-"+df.format(day.getCurrentItem()+1)+" "+df.format(hourWheel.getCurrentItem())+":");
				// ytrq becomes "yyyy.MM.dd i", where i is the half-day index (0 or 1), with month
				// and day padded to two digits, e.g. 3 becomes "03"; the delivery click later
				// replaces it from the edit text.
				ytrq = (year.getCurrentItem()+START_YEAR)+"."+df.format(month.getCurrentItem()+1)+"."+df.format(day.getCurrentItem()+1)+" "+hourWheel.getCurrentItem();
				edit_yysj.setText((year.getCurrentItem()+START_YEAR)+"-"+
						df.format(month.getCurrentItem()+1)+
						"-"+df.format(day.getCurrentItem()+1)+" "+
						arrStr[hourWheel.getCurrentItem()]);
				dialog2.dismiss();
			}
			
		});
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

		dialog2.setContentView(dateView);
		dialog2.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the only case onOptionsItemSelected handles.
        menu.add(0, 2, 1, "手机绑定").setIcon(android.R.drawable.ic_menu_compass);
        return true;
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch(item.getItemId()){
		 case 2:
			 	Log.d("Yztdplug", "弹出菜单");
		        Intent grzx=new Intent();
		        grzx.setClass(this, SjbdActivity.class);
            	Bundle bundle = new Bundle();
            	bundle.putString("V_YHID", uid);
            	grzx.putExtras(bundle);
            	startActivity(grzx);
		        break;
		 }
		 // Returns false even after starting SjbdActivity for item 2.
		 return false;
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same result as the title-bar back view; super.onKeyDown still runs after finish.
			this.setResult(10,this.getIntent());
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
