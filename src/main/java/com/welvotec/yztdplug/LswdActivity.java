/*
 * Lists the operator's historical pickup points, fetched by a remote request, and lets the
 * operator pick one. When Mod is 1, doTimeMethod sends request 610208 with the operator id and
 * stores the reply in rest, and doReturnMethod reads that reply to build the list or report the
 * error. Item clicks check the picked point against the parcel's city or delivery office before
 * opening WdxqActivity with its details. The map button and every failure path open WdmapActivity.
 * Any child screen that returns result code 10 makes this screen finish with 10 as well.
 */
package com.welvotec.yztdplug;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.UipsysClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LswdActivity extends GtActivity {
	private TextView title_view = null;// 标题
	private TextView back_view = null;// 标题栏
	private TextView wdmap_view = null;// 标题栏 地图
	/**
	 * Parcel and operator fields copied from the launch extras and forwarded unchanged to the
	 * child screens.
	 */
	String uid; 
	String yjlsh;
	String yjhm;
	String tdjh;
	String sjhm;
	String khxm;
	String sjdz;
	String xtbz;
	String yjlx;
	String xzqh;
	String csmc;
	String zzqbz;

	private ListView listview;
	/**
	 * Reply to request 610208. Its COOL rows back both the list and the item clicks, so a list
	 * position is also a COOL row index.
	 */
	PubData rest = null;
	/**
	 * 0 until onCreate sets it to 1. Both hooks act only when it is 1.
	 */
	private int Mod = 0;
	
	/*
	 * 声明本地的Resources对象，以后来获取资源
	 */
	private Resources mResources = null;

	/**
	 * 监听后台处理完成事件
	 */
	@Override
	protected void doReturnMethod() {
		if (Mod == 1) {
			// A null reply is treated as an empty code, so it takes the else branch with the fixed
			// failure text.
			String vYDM = rest == null ? "" : rest.GetValue("HV_YDM");
			Log.d("DzxzActivity", "ydm=[" + vYDM + "]fhm=" + (rest == null ? "" : rest.GetValue("V_FHM")));

			// HV_YDM "0000" means success. Any other code shows HV_ERR, and no reply shows a fixed
			// failure text; both fall back to the map screen.
			if (vYDM.equals("0000")) {
				// A first COOL cell of "00" is treated as no match: a dialog is shown and the map
				// screen opened, but the list below is still built from whatever COOL holds.
				if (rest.GetValue("COOL",0,0).equals("00")) {
					MessageDialog mDialog = new MessageDialog(this);
					mDialog.Show("没有匹配的历史自提点信息。", 3);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("N_YJLSH", yjlsh);
					bundle.putString("V_YJHM", yjhm);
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
					intent.setClass(LswdActivity.this, WdmapActivity.class);
					intent.putExtras(bundle);
					// Request code 10. onActivityResult tests only the result code, so the request
					// code does not decide the outcome.
					startActivityForResult(intent, 10);
				}				
				// 显示查询结果				
				List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < rest.GetCollectRow("COOL"); i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					// Column 1 is the point's name and column 4 its address, the same columns the
					// item click forwards as V_WDMC and V_WDDZ.
					item.put("wdmc", rest.GetValue("COOL", i, 1));
					item.put("wddz", rest.GetValue("COOL", i, 4));
					listdata.add(item);
				}

				SimpleAdapter listadapter = new SimpleAdapter(this, listdata,
						R.layout.layout_dzxz_listitem, new String[] { "wdmc",
								"wddz" }, new int[] { R.id.dzxz_item_wdmc,
								R.id.dzxz_item_wddz });
				listview.setAdapter(listadapter);
				ListAdapter listAdapter = listview.getAdapter();

				if (listAdapter == null) {
					return;
				}
				int height = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// listAdapter.getCount()返回数据项的数目
					View listItem = listAdapter.getView(i, null, listview);
					// Natural height of each item, summed below.
					listItem.measure(0, 0);
					// 计算子项View 的宽高
					height = height + listItem.getMeasuredHeight();
					// 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = listview.getLayoutParams();
				// Row heights plus one divider between each pair of rows. Example: 4 rows of 50 px
				// with a 1 px divider give 200 + 3 = 203.
				params.height = height
						+ (listview.getDividerHeight() * (listAdapter.getCount() - 1));
				// listView.getDividerHeight()获取子项间分隔符占用的高度
				// params.height最后得到整个ListView完整显示需要的高度
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
				mlp.setMargins(10, 10, 10, 10);
				listview.setLayoutParams(params);
			} else {
				// A non-null reply with a code other than 0000 shows the server's HV_ERR text.
				String vHVERR = rest == null ? "查询历史自提点失败。" : rest.GetValue("HV_ERR");
				MessageDialog mDialog = new MessageDialog(this);
				mDialog.Show(vHVERR, 3);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("N_YJLSH", yjlsh);
				bundle.putString("V_YJHM", yjhm);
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
				intent.setClass(LswdActivity.this, WdmapActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
			}
		}
	}

	@Override
	protected void doTimeMethod() {
		if (Mod == 1) {
			// Fields are joined by "#|". For operator id A01, the input is "#|#|A01#|1".
			String vInput = "#|#|" + uid + "#|1";
			// sendData returns null on failure. doReturnMethod handles that case with its fixed
			// message.
			rest = UipsysClient.getClient(this).sendData("610208", vInput);
			if (rest == null) {
				Log.d("DzxzActivity", "sendData fail.");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets a result of 10 unwind the whole chain of screens. Any other result leaves this
		// screen open.
		if (10 == resultCode) {
			setResult(10, getIntent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lswd);
		addActivity(this);

		// 获得mResources的实例
		mResources = this.getResources();
		
		//获取控件ID
		title_view = (TextView) findViewById(R.id.lswd_titlebar_title);
		back_view = (TextView) findViewById(R.id.lswd_titlebar_button_left);
		wdmap_view = (TextView) findViewById(R.id.lswd_titlebar_button_right);
		listview = (ListView) findViewById(R.id.lswd_listview);

		//获取传入的参数
		Bundle bundle = getIntent().getExtras();
		// The launch intent must carry extras, because the bundle is used here without a null
		// check.
		uid = bundle.getString("V_YHID");// 获取操作员号
		yjlsh = bundle.getString("N_YJLSH");//邮件流水号
		yjhm = bundle.getString("V_YJHM");//邮件号码
		tdjh = bundle.getString("C_TDJH");//投递局号
		sjhm = bundle.getString("V_SJHM");//手机号码
		khxm = bundle.getString("V_KHXM");//客户姓名
		sjdz = bundle.getString("V_SJDZ");//收件地址
		xtbz = bundle.getString("C_XTBZ");//系统标志
		yjlx = bundle.getString("C_YJLX");//C_YJLX 邮件类型	
		xzqh = bundle.getString("V_XZQH");//行政区划
		csmc = bundle.getString("V_CSMC");//城市名称	
		zzqbz = bundle.getString("V_ZZQBZ");//自助柜标志			
			
		title_view.setText("历史自提点");
		// Set before the background hooks run. Otherwise both hooks skip the query and the list
		// stays empty.
		Mod = 1;
		showDialog(mResources.getString(R.string.sys_process_title), mResources
				.getString(R.string.sys_loginning));

		// 注册列表项点击处理
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// 判断所选自提点能否受理：按行政区划前四位判断同城，或按投递局号判断同局
				if(xtbz.equals("0")){
					// 不同城的提示
					if (rest.GetValue("COOL", position, 9).equals("")
							|| xzqh.equals("")
							|| ! rest.GetValue("COOL", position, 9).substring(0,4).equals(xzqh.substring(0,4))) {
						new MessageDialog(LswdActivity.this).Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
						return;
					}
				} else if (xtbz.equals("1")) {
					if (yjlx.equals("-1")) {
						if (rest.GetValue("COOL", position, 9).equals("")
								|| xzqh.equals("")
								|| !rest.GetValue("COOL", position, 9).substring(0,4).equals(xzqh.substring(0,4))) {
							new MessageDialog(LswdActivity.this).Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
							return;
						}
					} else {
						// For xtbz "1" with any other yjlx, the point's office in column 10 must
						// equal tdjh. Other xtbz values skip every check.
						if (!rest.GetValue("COOL", position, 10).equals(tdjh)) {
							new MessageDialog(LswdActivity.this).Show("友情提示：该邮件已经到局准备投递，您只能选择同局自提服务点，谢谢合作。", 3);
							return;
						}
					}
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("N_YJLSH", yjlsh);
				bundle.putString("V_YJHM", yjhm);
				bundle.putString("C_TDJH", tdjh);
				bundle.putString("V_YHID", uid);
				bundle.putString("V_SJHM", sjhm);
				bundle.putString("V_KHXM", khxm);
				bundle.putString("V_SJDZ", sjdz);
				bundle.putString("V_ZZQBZ", zzqbz);
				// A point type of "4" in column 6 gives C_LX "3", and any other type gives "2".
				// Type "3" is labelled 社会网点, and every other type 邮政网点, so "4" yields C_LX 3 with
				// 邮政网点.
				if (rest.GetValue("COOL", position, 6).equals("4")) {
					bundle.putString("C_LX", "3");
				} else {
					bundle.putString("C_LX", "2");
				}
				if (rest.GetValue("COOL", position, 6).equals("3")) {
					bundle.putString("C_WDLX", "社会网点");
				} else {
					bundle.putString("C_WDLX", "邮政网点");
				}

				// Forwards COOL columns 0, 1, 5, 4 and 8 as the point's id, name, phone, address
				// and opening hours.
				bundle.putString("V_ZQWDJGBH", rest.GetValue("COOL", position, 0));
				bundle.putString("V_WDMC", rest.GetValue("COOL", position, 1));
				bundle.putString("V_LXDH", rest.GetValue("COOL", position, 5));
				bundle.putString("V_WDDZ", rest.GetValue("COOL", position, 4));
				bundle.putString("V_YYSJ", rest.GetValue("COOL", position, 8));
				intent.setClass(LswdActivity.this, WdxqActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
			}
		});

		// Opens the map directly with the same twelve extras the failure paths send.
		wdmap_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("N_YJLSH", yjlsh);
				bundle.putString("V_YJHM", yjhm);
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
				intent.setClass(LswdActivity.this, WdmapActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
			}
		});

		// 注册标题栏按钮处理
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 0 tells the caller nothing was chosen, unlike the 10 relayed from
				// children.
				setResult(0, getIntent());
				finish();
			}

		});
	}

	/**
	 * @describe 监听Back事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Finishes with result code 0, then still hands the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, getIntent());
			finish();
		}

		return super.onKeyDown(keyCode, msg);
	}

	/*
	 * Android新增手机绑定功能
	 */
	private static final int MENU_SJBD = Menu.FIRST + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SJBD, 1, "手机绑定").setIcon(
				android.R.drawable.ic_menu_compass);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SJBD:
			Log.d("Yztdplug", "弹出菜单");
			Intent intent = new Intent();
			intent.setClass(LswdActivity.this, SjbdActivity.class);
			Bundle bundle = new Bundle();
			// The phone-binding screen gets only the operator id.
			bundle.putString("V_YHID", uid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		return false;
	}
}
