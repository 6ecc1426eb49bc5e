/*
 * Shows a list of pickup outlets for one mail item and submits the one the user taps. Flag Mod
 * picks the step: onCreate sets it to 1 only when both map coordinates exist in tab_diction,
 * onActivityResult sets it to 1 again, and a row tap sets it to 2. doTimeMethod sends the request
 * for the current mode and stores the reply in rest, which doReturnMethod then reads under the
 * same mode. Mode 1 builds dbrest and the ListAdapter, and mode 2 saves the choice locally, sends
 * a second request and finishes.
 */
package com.welvotec.yztdplug;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.StaticFuncs;
import com.welvotec.yztdplug.untils.UipsysClient;

import java.util.ArrayList;

public class ZqwdActivity   extends    GtActivity {
	private TextView back_view;// 返回按钮
	private TextView qtdz_view;// 其他地址按钮
	private ListView listview;// 列表组件
	private TextView nores;// 无结果时提示信息

	/**
	 * These values come from the launching intent's extras and are sent unchanged in the 600086
	 * request.
	 */
	private String yjlsh;
	private String yjhm;
	private String tdjh;
	/**
	 * 0 before any request, 1 loads the outlet list, 2 submits the tapped outlet.
	 */
	int Mod = 0;
	Resources mResources = null;

	private MainDb mMainDb = null;
	private ListAdapter mListAdapter = null;
	/**
	 * Holds DataBean rows, including the two header rows, so an index in it is the same as a
	 * ListView position.
	 */
	ArrayList dbrest = null;
	/**
	 * Reply from the last sendData call; null when sendData returned null.
	 */
	private PubData rest;

	private String mJd;
	private String mWd;
	private String uid;
	/**
	 * lx, wdid and wdmc are set in doTimeMethod mode 2 and read again in doReturnMethod mode 2.
	 */
	private String lx;
	private String wdid;
	private String wdmc;
	/**
	 * Index into dbrest of the tapped row.
	 */
	int zqwdxh = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zqwd);

		mResources = getResources();
		mMainDb = MainDb.getMainDb(this);

		Bundle extras = getIntent().getExtras();
		yjlsh = extras.getString("N_YJLSH");
		yjhm = extras.getString("V_YJHM");
		tdjh = extras.getString("C_TDJH");
		uid = extras.getString("V_YHID");
		

		back_view = (TextView) findViewById(R.id.zqwd_titlebar_button_left);
		qtdz_view = (TextView) findViewById(R.id.zqwd_titlebar_button_right);
		nores = (TextView) findViewById(R.id.zqwd_noResultTip);
		listview = (ListView) findViewById(R.id.zqwd_listview);

		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZqwdActivity.this.setResult(0, ZqwdActivity.this.getIntent());
				ZqwdActivity.this.finish();
			}
		});

		qtdz_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ZqwdActivity.this, DzwhActivity.class);
				// Request code 1 is not checked on return; onActivityResult reacts only to result
				// code 10.
				ZqwdActivity.this.startActivityForResult(intent, 1);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Taps on the two header rows do nothing; any other row is remembered and starts a
				// mode 2 submission.
				if (!(((DataBean) dbrest.get(position)).getzqwd()).equals("-常用网点") && !(((DataBean) dbrest.get(position)).getzqwd()).equals("-附近网点")) {
					zqwdxh = position;
					Mod = 2;
					showDialog(mResources.getString(R.string.sys_process_title), mResources.getString(R.string.sys_loginning));
				}
				
			}
		});

		// Without both a jd row and a wd row the list request is never sent and only a message is
		// shown.
		if (mMainDb.getOneInt("select count(*) from tab_diction where name='jd'") == 0
				|| mMainDb
						.getOneInt("select count(*) from tab_diction where name='wd'") == 0) {
			new MessageDialog(ZqwdActivity.this).Show("请先设置地址经纬度信息。",
					3);

		} else {
			Mod = 1;
			showDialog(mResources.getString(R.string.sys_process_title),
					mResources.getString(R.string.sys_loginning));
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 reloads the list, for example after coordinates were set in the address
		// screen.
		if (10 == resultCode) {
			Mod = 1;
			showDialog(
					mResources.getString(R.string.sys_process_title),
					mResources.getString(R.string.sys_loginning));
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles quotes so O'Hara becomes O''Hara inside a SQL literal; a null value concatenated
		// later becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	protected void doReturnMethod() {

		if (rest == null) {
			return;
		}
		if (Mod == 1) {
			String ydm = rest.GetValue("HV_YDM");
			Log.d("TdfkActivity", "ydm=[" + ydm + "]fhm="
					+ rest.GetValue("V_FHM"));
			// "0000" is the success code; any other code shows HV_ERR.
			if (ydm.equals("0000")) {

				// When cell 0,0 of COLL is "00" the method returns without building a list.
				if (rest.GetValue("COLL", 0, 0).equals("00")) {
					return;
				}

				nores.setText("");
				
				// The list is rebuilt from scratch on every successful reply.
				dbrest = new ArrayList();
				DataBean zqwdbean0 = new DataBean();
				zqwdbean0.setzqwd("-常用网点");
				dbrest.add(zqwdbean0);
				// First pass collects rows whose column 7 is "1" under the first header.
				for (int i = 0; i < rest.GetCollectRow("COOL"); i++) {
					if (rest.GetValue("COOL", i, 7).equals("1")) {
						DataBean zqwdbean = new DataBean();
						zqwdbean.setwdid(rest.GetValue("COOL", i, 0)); // 网点ID
						zqwdbean.setzqwd(rest.GetValue("COOL", i, 1)); // 取件网点
						zqwdbean.setlxfs("联系方式：" + rest.GetValue("COOL", i, 5)); // 联系方式
						zqwdbean.setlxdz("联系地址：" + rest.GetValue("COOL", i, 4)); // 联系地址
						zqwdbean.wdlx = rest.GetValue("COOL", i, 6);
						// Column 6 equal to "3" selects icon 2; every other value selects icon 1.
						if (rest.GetValue("COOL", i, 6).equals("3")) {
							zqwdbean.seticon(2); // ICON
						} else {
							zqwdbean.seticon(1); // ICON

						}

						dbrest.add(zqwdbean);
					}
				}
				
				DataBean zqwdbean1 = new DataBean();
				zqwdbean1.setzqwd("-附近网点");
				dbrest.add(zqwdbean1);
				
				// Second pass collects rows whose column 7 is "0"; rows with any other value there
				// appear in neither section.
				for (int i = 0; i < rest.GetCollectRow("COOL"); i++) {
					
					if (rest.GetValue("COOL", i, 7).equals("0")) {
						DataBean zqwdbean = new DataBean();
						zqwdbean.wdlx = rest.GetValue("COOL", i, 6);
						zqwdbean.setwdid(rest.GetValue("COOL", i, 0)); // 网点ID
						zqwdbean.setzqwd(rest.GetValue("COOL", i, 1)); // 取件网点
						zqwdbean.setlxfs("联系方式：" + rest.GetValue("COOL", i, 5)); // 联系方式
						zqwdbean.setlxdz("联系地址：" + rest.GetValue("COOL", i, 4)); // 联系地址
						if (rest.GetValue("COOL", i, 6).equals("3")) {
							zqwdbean.seticon(2); // ICON
						} else {
							zqwdbean.seticon(1); // ICON

						}
						dbrest.add(zqwdbean);
					}
				}

				mListAdapter = new ListAdapter(this, dbrest);
				listview.setAdapter(mListAdapter);

				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				// Sets the ListView to the full height of its rows so it does not scroll itself,
				// e.g. three 60px rows with 2px dividers give 180 + 2*2 = 184.
				if (mListAdapter != null) {
					int totalHeight = 0;
					for (int i = 0, len = mListAdapter.getCount(); i < len; i++) {
						View listItem = mListAdapter.getView(i, null, listview);
						listItem.measure(0, 0); // 计算子项View的宽高
						totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
					}

					ViewGroup.LayoutParams params = listview.getLayoutParams();
					// The cast needs the parent layout to supply MarginLayoutParams, or it throws
					// ClassCastException.
					params.height = totalHeight
							+ (listview.getDividerHeight() * (mListAdapter
									.getCount() - 1));
					((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
					// 设置好参数投入使用
					listview.setLayoutParams(params);
				}

				return;
			} else {
				String msg = rest.GetValue("HV_ERR");

				new MessageDialog(this).Show(msg, 3);

			}
		} else if ((Mod == 2)) {
			String ydm = rest.GetValue("HV_YDM");
			Log.d("TdfkActivity", "ydm=[" + ydm + "]fhm="
					+ rest.GetValue("V_FHM"));
			if (ydm.equals("0000")) {
				
				// Records fkfs, outlet id, outlet name and today's date as yyyyMMdd in
				// PDA_T_YJFKXQB, then commits.
				mMainDb.update("update PDA_T_YJFKXQB set fkfs='"+escapeSql(lx)+"'," +
						"wdid='"+escapeSql(wdid)+"',zqwd='"+escapeSql(wdmc)+"',fkrq='"+StaticFuncs.getDateTime("yyyyMMdd")+"'");
				mMainDb.commit();
				
				new MessageDialog(this).Show("邮件信息反馈成功。",
						3);
				
				// Sends uid and outlet id under 620005; its outcome is only logged, and the screen
				// finishes either way.
				String data = uid + "#|"+wdid;
				rest = UipsysClient.getClient(this).sendData("620005",
						data);
				if (rest == null) {
					Log.d("ZqwdActivity", "sendData fail.");
				} else {
				String ydm1 = rest.GetValue("HV_YDM");
				String fhm1 = rest.GetValue("V_FHM");
				if (ydm1.equals("0000")) {
					Log.d("ZqwdActivity", "ydm=[" + ydm1 + "]fhm=" + fhm1);
				} else {
					Log.d("Yztdplug", "保存常用网点失败");
				}
				}

				this.setResult(0, this.getIntent());
				this.finish();

			} else {
				String msg = rest.GetValue("HV_ERR");

				new MessageDialog(this).Show(msg, 3);

			}

		}

	}

	@Override
	protected void doTimeMethod() {
		// Reads the stored coordinates and sends them with the user id, e.g. 116.3, 39.9 and u1
		// give "116.3#|39.9#|u1".
		if (Mod == 1) {
			mJd = mMainDb
					.getOneString("select value from tab_diction where name='jd' limit 1");
			mWd = mMainDb
					.getOneString("select value from tab_diction where name='wd' limit 1");

			String data = mJd + "#|" + mWd + "#|" + uid;
			rest = UipsysClient.getClient(this).sendData("610208",
					data);
			if (rest == null) {
				Log.d("ZqwdActivity", "sendData fail.");
			}

		} else if (Mod == 2) {
			
			// lx is "2" by default and "3" when the outlet's wdlx is "4".
			lx = "2";
			if("4".equals(((DataBean) dbrest.get(zqwdxh)).wdlx)){
				lx = "3";
			}
			
			wdid = ((DataBean) dbrest.get(zqwdxh)).getwdid();
			wdmc = ((DataBean) dbrest.get(zqwdxh)).getzqwd();
			

			// Fields are joined with "#|", with an empty field after lx and wdid sent twice, e.g.
			// 1, A1, T, 2, W9 give "1#|A1#|T#|2#|#|W9#|W9".
			String data = yjlsh + "#|" + yjhm + "#|" + tdjh + "#|" + lx
					+ "#|" + "#|"+ wdid +"#|"+wdid;
			rest = UipsysClient.getClient(this).sendData("600086",
					data);
			if (rest == null) {
				Log.d("ZqwdActivity", "sendData fail.");
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 0 and finishes, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(0, this.getIntent());
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One list row; a zqwd beginning with "-" marks a section header with no other fields, and
	 * wdlx is assigned directly, not through a setter.
	 */
	public final  class DataBean  {
		
		public DataBean() {
			super();
		}
		
		String zqwd;
		int icon;
		String lxfs;
		String lxdz;
		String wdid;
		String wdlx;
		public int geticon() {
			return icon;
		}
		public String getlxdz() {
			return lxdz;
		}
		public String getlxfs() {
			return lxfs;
		}
		public String getwdid() {
			return wdid;
		}
		public String getzqwd() {
			return zqwd;
		}
		public void seticon(int icon) {
			this.icon = icon;
		}
		public void setlxdz(String lxdz) {
			this.lxdz = lxdz;
		}
		public void setlxfs(String lxfs) {
			this.lxfs = lxfs;
		}
		public void setwdid(String wdid) {
			this.wdid = wdid;
		}
		public void setzqwd(String zqwd) {
			this.zqwd = zqwd;
		}

	}

	/**
	 * Turns dbrest into views, choosing a header or an outlet layout for each position.
	 */
	public final class ListAdapter extends BaseAdapter {
		public ListAdapter(Context context, ArrayList list) {
			super();
			this.inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater;
		private ArrayList list;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DataBean mDataBean = (DataBean) this.getItem(position);
			View	view = null;
			// Header rows use their own layout and drop the leading "-", so "-附近网点" shows as
			// "附近网点".
			if (mDataBean.getzqwd().startsWith("-")) {
				
				// convertView is ignored and a new view is inflated on every call, which is also
				// why the height pass can call getView with null.
				view = this.inflater.inflate(R.layout.layout_zqwd_fllistitem, null);
				((TextView) view.findViewById(R.id.zqwd_item_fl)).setText(
						mDataBean.getzqwd().substring(1,mDataBean.getzqwd().length()));
			} else {

				view = this.inflater.inflate(R.layout.layout_zqwd_listitem, null);
				((TextView) view.findViewById(R.id.zqwd_item_wdmc)).setText(
						mDataBean.getzqwd());
				((TextView) view.findViewById(R.id.zqwd_item_lxfs)).setText(
						mDataBean.getlxfs());
				((TextView) view.findViewById(R.id.zqwd_item_lxdz)).setText(
						mDataBean.getlxdz());
				// Icon 1 shows zqwdicon1; any other value shows zqwdicon2.
				if (mDataBean.geticon() == 1) {
					((ImageView) view.findViewById(R.id.zqwd_item_icon))
							.setBackgroundResource(R.drawable.zqwdicon1);
				} else {
					((ImageView) view.findViewById(R.id.zqwd_item_icon))
							.setBackgroundResource(R.drawable.zqwdicon2);
				}
			}
			return view;
		}

	}

}
