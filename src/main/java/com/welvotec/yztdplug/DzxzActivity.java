/*
 * Shows a selection list filled by one of five back-end requests, chosen by the C_MODE extra.
 * onCreate copies the extras into fields, sets Mod and calls showDialog. doTimeMethod sends the
 * request for that mode and stores the reply in rest, plus any later pages in morePages for mode
 * 4. doReturnMethod reads those replies to build a SimpleAdapter and size the list, so it must run
 * after doTimeMethod. Taps in modes 1 to 3 return the row's id and name with result 11; taps in
 * modes 4 and 5 pass checks and then open WdxqActivity with that row's details, read from WdMap or
 * rest by list position.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Map;

public class DzxzActivity extends GtActivity{

	private ListView listview;
	/**
	 * wdmap_view is the right title-bar button; only mode 5 makes it visible, and it opens
	 * WdmapActivity.
	 */
	private TextView title_view, back_view, wdmap_view;
	
	/**
	 * Filled from the extras only in modes 4 and 5; copied on to WdxqActivity and WdmapActivity,
	 * while xtbz, yjlx, xzqh and tdjh also drive the tap checks.
	 */
	String uid, yjlsh, tdjh, yjhm, yjlx, sjhm, khxm, sjdz, xtbz, xzqh, zzqbz;
	String csmc;
	
	/**
	 * mode is the raw C_MODE extra and drives the tap handler; Mod is set to the same value only
	 * for 1 to 5 and drives the requests, so any other mode leaves Mod at 0 and no request branch
	 * runs.
	 */
	int mode=0;
	
	private Resources mResources = null;
	private int Mod = 0;
	
	/**
	 * Latest reply. In modes 1 to 3 and 5 its COOL rows line up one-to-one with list positions; in
	 * mode 4 doReturnMethod moves it on through morePages, so taps there read WdMap instead.
	 */
	PubData rest;
	
	/** Mode 4 pages after the first, fetched in order by doTimeMethod. */
	private List<PubData> morePages = new ArrayList<PubData>();
	
	/**
	 * Row window for mode 4 paging: 1..20 first, then each further page moves both ends by max,
	 * giving 21..40, 41..60 and so on.
	 */
	private int start=1;
	private int end=20;
	private int max=20;
	
	/**
	 * sfid is the whole mode 2 payload and dsid the whole mode 3 payload; the rest are fields of
	 * the mode 4 payload.
	 */
	private String sfid,sfmc,dsid,dsmc,qxmc,wdmc,jd,wd;
	
	/**
	 * Raw map from boxed list position to a String[8] copy of COOL columns 0 to 7, so a mode 4 tap
	 * can read a row after rest has moved past its page; get(position) boxes the int to an
	 * Integer, matching these keys.
	 */
	HashMap WdMap=new HashMap();
	
	@Override
	protected void  doReturnMethod(){

		String v_ydm = "";
		String v_err = "";
		// A null rest means the request produced no reply, so the caller gets RESULT_CANCELED.
		if(rest==null){
			MessageDialog md = new MessageDialog(this);
			md.Show("网络请求失败。", 3);
			setResult(RESULT_CANCELED, getIntent());
			finish();
			return;
		}
		if(Mod==1){
			v_ydm = rest.GetValue("HV_YDM");
			Log.d("DzxzActivity", "ydm=["+ v_ydm +"]fhm="+ rest.GetValue("V_FHM"));
			if (v_ydm.equals("0000")){
				List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
				
				// One list row per COOL row, in order, so list position i is reply row i when
				// tapped.
				int num = rest.GetCollectRow("COOL");
				for(int i=0;i<num;i++){
					Map<String, String> map = new HashMap<String, String>();
					// Mode 1 shows column 2, the same column the tap handler returns as V_NAME.
					map.put("yjhm", rest.GetValue("COOL", i, 2));
					mData.add(map);
				}
				
				// Each row map has the single key yjhm bound to the yjxz_item_yjhm view.
				SimpleAdapter adapter = new SimpleAdapter(this,
						mData, 
						R.layout.layout_yjxz_listitem, 
						new String[] { "yjhm" }, 
						new int[] { R.id.yjxz_item_yjhm });
				
				listview.setAdapter(adapter);

				// 获取listview的适配器
				ListAdapter listAdapter = listview.getAdapter();
				if (listAdapter == null) {
					return;
				}

				// Sizes the list to show every row at once: e.g. 3 rows of 60 px with a 2 px
				// divider give 180 + 2 × 2 = 184 px.
				int totalHeight = 0;
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					View listItem = listAdapter.getView(i, null, listview);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = listview
						.getLayoutParams();
				// The cast needs the list's layout params to be MarginLayoutParams from its
				// parent, or it throws ClassCastException.
				params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				
				listview.setLayoutParams(params);
			}
			else{
				v_err = rest.GetValue("HV_ERR");
				MessageDialog md = new MessageDialog(this);
				md.Show(v_err, 3);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
		else if(Mod==2){
			v_ydm = rest.GetValue("HV_YDM");
			Log.d("DzxzActivity", "ydm=["+ v_ydm +"]fhm="+ rest.GetValue("V_FHM"));
			if (v_ydm.equals("0000")){
				List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
				
				int num = rest.GetCollectRow("COOL");
				for(int i=0;i<num;i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("yjhm", rest.GetValue("COOL", i, 1));
					mData.add(map);
				}
				
				SimpleAdapter adapter = new SimpleAdapter(this,
						mData, 
						R.layout.layout_yjxz_listitem, 
						new String[] { "yjhm" }, 
						new int[] { R.id.yjxz_item_yjhm });
				
				listview.setAdapter(adapter);

				// 获取listview的适配器
				ListAdapter listAdapter = listview.getAdapter();
				if (listAdapter == null) {
					return;
				}

				int totalHeight = 0;
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					View listItem = listAdapter.getView(i, null, listview);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = listview
						.getLayoutParams();
				params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				
				listview.setLayoutParams(params);
			}
			else{
				v_err = rest.GetValue("HV_ERR");
				MessageDialog md = new MessageDialog(this);
				md.Show(v_err, 3);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
		else if(Mod==3){
			v_ydm = rest.GetValue("HV_YDM");
			Log.d("DzxzActivity", "ydm=["+ v_ydm +"]fhm="+ rest.GetValue("V_FHM"));
			if (v_ydm.equals("0000")){
				List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
				
				int num = rest.GetCollectRow("COOL");
				for(int i=0;i<num;i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("yjhm", rest.GetValue("COOL", i, 1));
					mData.add(map);
				}
				
				SimpleAdapter adapter = new SimpleAdapter(this,
						mData, 
						R.layout.layout_yjxz_listitem, 
						new String[] { "yjhm" }, 
						new int[] { R.id.yjxz_item_yjhm });
				
				listview.setAdapter(adapter);

				// 获取listview的适配器
				ListAdapter listAdapter = listview.getAdapter();
				if (listAdapter == null) {
					return;
				}

				int totalHeight = 0;
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					View listItem = listAdapter.getView(i, null, listview);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = listview
						.getLayoutParams();
				params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				
				listview.setLayoutParams(params);
			}
			else{
				v_err = rest.GetValue("HV_ERR");
				MessageDialog md = new MessageDialog(this);
				md.Show(v_err, 3);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
		else if(Mod==4){
			v_ydm = rest.GetValue("HV_YDM");
			Log.d("DzxzActivity", "ydm=["+ v_ydm +"]fhm="+ rest.GetValue("V_FHM"));
			if (v_ydm.equals("0000")){
				// "00" in row 0, column 0 marks a reply with no matching rows, so nothing is
				// listed and the caller gets RESULT_CANCELED.
				if(rest.GetValue("COOL", 0, 0).equals("00")){
					MessageDialog md = new MessageDialog(this);
					md.Show("没有匹配的网点信息。", 3);
					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
				else{
					List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
					
					int num = rest.GetCollectRow("COOL");
					for(int i=0;i<num;i++){
						Map<String, String> map = new HashMap<String, String>();
						map.put("wdmc", rest.GetValue("COOL", i, 1));
						map.put("wddz", rest.GetValue("COOL", i, 2));
						mData.add(map);	
						
						// Copies all eight columns because rest is replaced by later pages before
						// the user taps.
						String [] st=new String[]{rest.GetValue("COOL", i, 0),rest.GetValue("COOL", i, 1),rest.GetValue("COOL", i, 2),rest.GetValue("COOL", i, 3),rest.GetValue("COOL", i, 4),rest.GetValue("COOL", i, 5),rest.GetValue("COOL", i, 6),rest.GetValue("COOL", i, 7)};
						// The key is the index of the row just added, so keys run 0..n-1 across
						// all pages: with 20 rows on page one, the second page starts at key 20.
						WdMap.put(mData.size()-1, st);
					}
					
					// 逐页处理已取回的分页，直到返回"00"或出错
					while(true){
						// On the first pass rest is page one, already known not to be "00", so
						// this only stops later passes.
						if(rest.GetValue("COOL", 0, 0).equals("00")){
							break;
						}
						// Further pages were fetched by doTimeMethod, in order.
						if(morePages.isEmpty()){
							break;
						}
						// Pages are taken from the front, the order they were requested, keeping
						// list positions in row order.
						rest = morePages.remove(0);
						if (rest !=null){
							
						}else{
							Log.d("DzxzActivity", "sendData fail.");
						}
						
						v_ydm = rest.GetValue("HV_YDM");
						Log.d("DzxzActivity", "ydm=["+ v_ydm +"]fhm="+ rest.GetValue("V_FHM"));
						
						// A failed page ends the loop quietly; rows already gathered are still
						// shown.
						if(v_ydm.equals("0000")){
							if(rest.GetValue("COOL", 0, 0).equals("00")){
								break;
							}
							else {
								num = rest.GetCollectRow("COOL");
								for(int i=0;i<num;i++){
									Map<String, String> map = new HashMap<String, String>();
									map.put("wdmc", rest.GetValue("COOL", i, 1));
									map.put("wddz", rest.GetValue("COOL", i, 2));
									mData.add(map);	
									
									String [] st=new String[]{rest.GetValue("COOL", i, 0),rest.GetValue("COOL", i, 1),rest.GetValue("COOL", i, 2),rest.GetValue("COOL", i, 3),rest.GetValue("COOL", i, 4),rest.GetValue("COOL", i, 5),rest.GetValue("COOL", i, 6),rest.GetValue("COOL", i, 7)};
									WdMap.put(mData.size()-1, st);
								}
							}
						}
						else{
							break;
						}
					}
					
					// One adapter over the rows of every page read.
					SimpleAdapter adapter = new SimpleAdapter(this,
							mData, 
							R.layout.layout_dzxz_listitem, 
							new String[] { "wdmc","wddz" }, 
							new int[] { R.id.dzxz_item_wdmc, R.id.dzxz_item_wddz });
					
					listview.setAdapter(adapter);
	
					// 获取listview的适配器
					ListAdapter listAdapter = listview.getAdapter();
					if (listAdapter == null) {
						return;
					}
	
					int totalHeight = 0;
					for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
						View listItem = listAdapter.getView(i, null, listview);
						listItem.measure(0, 0); // 计算子项View 的宽高
						totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
					}
	
					ViewGroup.LayoutParams params = listview
							.getLayoutParams();
					params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
					((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
					
					listview.setLayoutParams(params);
				}
			}
			else{
				v_err = rest.GetValue("HV_ERR");
				MessageDialog md = new MessageDialog(this);
				md.Show(v_err, 3);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
		else if(Mod==5){
			v_ydm = rest.GetValue("HV_YDM");
			Log.d("DzxzActivity", "ydm=["+ v_ydm +"]fhm="+ rest.GetValue("V_FHM"));
			if (v_ydm.equals("0000")){
				// A reply with no matching rows shows this notice, cancels and finishes.
				if(rest.GetValue("COOL", 0, 0).equals("00")){
					MessageDialog md = new MessageDialog(this);
					md.Show("没有匹配的自提点信息。", 3);
					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
				List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
				
				int num = rest.GetCollectRow("COOL");
				for(int i=0;i<num;i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("wdmc", rest.GetValue("COOL", i, 1));
					// Mode 5 rows keep the address in column 4, not column 2 as in mode 4.
					map.put("wddz", rest.GetValue("COOL", i, 4));
					mData.add(map);
				}
				
				SimpleAdapter adapter = new SimpleAdapter(this,
						mData, 
						R.layout.layout_dzxz_listitem, 
						new String[] { "wdmc","wddz" }, 
						new int[] { R.id.dzxz_item_wdmc, R.id.dzxz_item_wddz });
				
				listview.setAdapter(adapter);

				// 获取listview的适配器
				ListAdapter listAdapter = listview.getAdapter();
				if (listAdapter == null) {
					return;
				}

				int totalHeight = 0;
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					View listItem = listAdapter.getView(i, null, listview);
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = listview
						.getLayoutParams();
				params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
				((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
				
				listview.setLayoutParams(params);
			}
			else{
				v_err = rest.GetValue("HV_ERR");
				MessageDialog md = new MessageDialog(this);
				md.Show(v_err, 3);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
	}
	
	@Override
	protected  void doTimeMethod(){
		if(Mod==1){
			// Mode 1 sends an empty payload; modes 2 and 3 send a single id.
			rest =  UipsysClient.getClient(this).sendData("610002", "");
			if (rest !=null){
				
			}else{
				Log.d("DzxzActivity", "sendData fail.");
				
			}
		}
		else if(Mod==2){
			String vdata = sfid;
			rest =  UipsysClient.getClient(this).sendData("610003", vdata);
			if (rest !=null){
				
			}else{
				Log.d("DzxzActivity", "sendData fail.");
			}
		}
		else if(Mod==3){
			String vdata = dsid;
			rest =  UipsysClient.getClient(this).sendData("610004", vdata);
			if (rest !=null){
				
			}else{
				Log.d("DzxzActivity", "sendData fail.");
			}
		}
		else if(Mod==4){
			// Nine fields joined by "#|": sfmc, dsmc, qxmc, wdmc, an empty field, jd, wd, start,
			// end; the first call ends with "1#|20".
			String vdata = sfmc+"#|"+dsmc+"#|"+qxmc+"#|"+wdmc+"#|"+""+"#|"+jd+"#|"+wd+"#|"+start+"#|"+end;
			rest =  UipsysClient.getClient(this).sendData("610209", vdata);
			// 分页继续请求，直到返回"00"或出错
			PubData page = rest;
			// Keeps fetching while the last page succeeded and was not empty; every non-null page
			// after the first is queued, including the final "00" page, and a null page stops the
			// loop.
			while(page != null && page.GetValue("HV_YDM").equals("0000") && !page.GetValue("COOL", 0, 0).equals("00")){
				// Second request: start 21, end 40.
				start=start+max;
				end=end+max;
				// Same layout as above, with only start and end advanced.
				String next = sfmc+"#|"+dsmc+"#|"+qxmc+"#|"+wdmc+"#|"+""+"#|"+jd+"#|"+wd+"#|"+start+"#|"+end;
				page = UipsysClient.getClient(this).sendData("610209", next);
				if (page == null){
					Log.d("DzxzActivity", "sendData fail.");
				}else{
					morePages.add(page);
				}
			}
			if (rest !=null){
				
			}else{
				Log.d("DzxzActivity", "sendData fail.");
			}
		}
		else if(Mod==5){
			// Mode 5 payload: two empty fields, uid, then "1".
			String vdata = "#|#|"+uid+"#|1";
			rest =  UipsysClient.getClient(this).sendData("610208", vdata);
			if (rest !=null){
				
			}else{
				Log.d("DzxzActivity", "sendData fail.");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 10 from a child (WdxqActivity or WdmapActivity) is passed up with the same code
		// and this screen also closes.
		if (10 == resultCode){
			setResult(10, getIntent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_dzxz);
		
		addActivity(this);

		mResources = this.getResources();
		
		title_view = (TextView) findViewById(R.id.dzxz_titlebar_title);
		back_view = (TextView) findViewById(R.id.dzxz_titlebar_button_left);
		wdmap_view = (TextView) findViewById(R.id.dzxz_titlebar_button_right);
		listview = (ListView) findViewById(R.id.dzxz_listview);
		
		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 when C_MODE is missing, which matches no branch below.
		mode = bundle.getInt("C_MODE");
		
		// Read in every mode; only modes 2 and 3 use them, as request payloads.
		sfid=bundle.getString("V_SFID");
		dsid=bundle.getString("V_DSID");

		if(mode==1){
			title_view.setText("省份选择");
			wdmap_view.setVisibility(View.GONE);
			Mod=1;
			this.showDialog(mResources.getString(R.string.sys_process_title), 
					mResources.getString(R.string.sys_loginning));
		}
		else if(mode==2){
			title_view.setText("地市选择");
			wdmap_view.setVisibility(View.GONE);
			Mod=2;
			this.showDialog(mResources.getString(R.string.sys_process_title), 
					mResources.getString(R.string.sys_loginning));
		}
		else if(mode==3){
			title_view.setText("区县选择");
			wdmap_view.setVisibility(View.GONE);	
			Mod=3;
			this.showDialog(mResources.getString(R.string.sys_process_title), 
					mResources.getString(R.string.sys_loginning));
		}
		else if(mode==4){
			// Mode 4 needs the search fields for the request plus the row details and check values
			// for the tap.
			uid = bundle.getString("V_YHID");
			yjlsh = bundle.getString("N_YJLSH");
			yjhm = bundle.getString("V_YJHM");
			tdjh = bundle.getString("C_TDJH");
			sjhm = bundle.getString("V_SJHM");
	        khxm = bundle.getString("V_KHXM");
	        sjdz = bundle.getString("V_SJDZ");
			sfmc=bundle.getString("V_SFMC");
			dsmc=bundle.getString("V_DSMC");
			qxmc=bundle.getString("V_QXMC");
			wdmc=bundle.getString("V_WDMC");
			xtbz=bundle.getString("C_XTBZ");
			yjlx=bundle.getString("C_YJLX");
			xzqh=bundle.getString("V_XZQH");
			jd=bundle.getString("V_JD");
			wd=bundle.getString("V_WD");
			zzqbz=bundle.getString("V_ZZQBZ");
			
			title_view.setText("自提点选择");
			wdmap_view.setVisibility(View.GONE);
			Mod=4;
			this.showDialog(mResources.getString(R.string.sys_process_title), 
					mResources.getString(R.string.sys_loginning));
		}
		else if(mode==5){
			uid = bundle.getString("V_YHID");
			yjlsh = bundle.getString("N_YJLSH");
			yjhm = bundle.getString("V_YJHM");
			tdjh = bundle.getString("C_TDJH");
			sjhm = bundle.getString("V_SJHM");
	        khxm = bundle.getString("V_KHXM");
	        sjdz = bundle.getString("V_SJDZ");
			xtbz=bundle.getString("C_XTBZ");
			yjlx=bundle.getString("C_YJLX");
			xzqh=bundle.getString("V_XZQH");
			csmc=bundle.getString("V_CSMC");
			zzqbz=bundle.getString("V_ZZQBZ");

			title_view.setText("历史自提点");
			// Only mode 5 offers the map button.
			wdmap_view.setVisibility(View.VISIBLE);
			Mod=5;
			this.showDialog(mResources.getString(R.string.sys_process_title), 
					mResources.getString(R.string.sys_loginning));
		}
		
		// Tapped position indexes both the list and the reply rows, since both were built in the
		// same order.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				
				// Only used by the mode 1 to 3 results; modes 4 and 5 build a separate bundle.
				bundle.putString("V_ID", rest.GetValue("COOL", position, 0));
				
				if(mode==1){
					bundle.putString("V_NAME", rest.GetValue("COOL", position, 2));
					bundle.putString("C_MODE", "1");
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					// Result 11 carries V_ID, V_NAME and C_MODE back, with C_MODE now a string
					// rather than an int.
					DzxzActivity.this.setResult(11, mIntent);
					DzxzActivity.this.finish();
				}
				else if(mode==2){
					bundle.putString("V_NAME", rest.GetValue("COOL", position, 1));
					bundle.putString("C_MODE", "2");
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					DzxzActivity.this.setResult(11, mIntent);
					DzxzActivity.this.finish();
				}
				else if(mode==3){
					bundle.putString("V_NAME", rest.GetValue("COOL", position, 1));
					bundle.putString("C_MODE", "3");
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					DzxzActivity.this.setResult(11, mIntent);
					DzxzActivity.this.finish();
				}
				else if(mode==4){
					// With xtbz "0", or "1" with yjlx "-1", the row's column 6 and xzqh must both
					// be non-empty and share their first four characters; with xtbz "1" and any
					// other yjlx, column 7 must equal tdjh; other xtbz values pass unchecked.
					if(xtbz.equals("0")){
						if(((String[])WdMap.get(position))[6].equals("")||xzqh.equals("")){
							MessageDialog md = new MessageDialog(DzxzActivity.this);
							md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
							return;
						}
						
						// Both strings need at least four characters here or substring throws;
						// "1234xx" and "1234yy" pass, "1235xx" does not.
						if(!((String[])WdMap.get(position))[6].substring(0, 4).equals(xzqh.substring(0, 4))){
							MessageDialog md = new MessageDialog(DzxzActivity.this);
							md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
							return;
						}
					}
					else{
						if(xtbz.equals("1")){
							if(yjlx.equals("-1")){
								if(((String[])WdMap.get(position))[6].equals("")||xzqh.equals("")){
									MessageDialog md = new MessageDialog(DzxzActivity.this);
									md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
									return;
								}
								
								if(!((String[])WdMap.get(position))[6].substring(0, 4).equals(xzqh.substring(0, 4))){
									MessageDialog md = new MessageDialog(DzxzActivity.this);
									md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
									return;
								}
							}
							else{
								if(!((String[])WdMap.get(position))[7].equals(tdjh)){
									MessageDialog md = new MessageDialog(DzxzActivity.this);
									md.Show("友情提示：该邮件已经到局准备投递，您只能选择同局自提服务点，谢谢合作。", 3);
									return;
								}
							}
						}
					}
					
					Intent intent = new Intent();
					
					Bundle bundle1 = new Bundle();
					bundle1.putString("N_YJLSH", yjlsh);
					bundle1.putString("V_YJHM", yjhm);
					bundle1.putString("C_TDJH", tdjh);
					bundle1.putString("V_YHID", uid);
					bundle1.putString("V_SJHM", sjhm);
					bundle1.putString("V_KHXM", khxm);
					bundle1.putString("V_SJDZ", sjdz);
					bundle1.putString("V_ZZQBZ", zzqbz);
					
					// Column 4 decides both type extras: "4" gives C_LX "3" and the 邮政网点 label,
					// "3" gives C_LX "2" and 社会网点, any other value gives "2" and 邮政网点.
					if(((String[])WdMap.get(position))[4].equals("4"))
						bundle1.putString("C_LX", "3");
					else
						bundle1.putString("C_LX", "2");
					
					if(((String[])WdMap.get(position))[4].equals("3"))
						bundle1.putString("C_WDLX", "社会网点");
					else
						bundle1.putString("C_WDLX", "邮政网点");
					
					// Mode 4 column map: 0 id, 1 name, 2 address, 3 phone, 5 hours.
					bundle1.putString("V_ZQWDJGBH", ((String[])WdMap.get(position))[0]);//全网机构编码：
					bundle1.putString("V_WDMC", ((String[])WdMap.get(position))[1]);//网点名称：
					bundle1.putString("V_LXDH", ((String[])WdMap.get(position))[3]);//联系电话：
					bundle1.putString("V_WDDZ", ((String[])WdMap.get(position))[2]);//网点地址：
					bundle1.putString("V_YYSJ", ((String[])WdMap.get(position))[5]);
					
					intent.setClass(DzxzActivity.this, WdxqActivity.class);
					intent.putExtras(bundle1);
					// Request code 10; a result code of 10 coming back closes this screen in
					// onActivityResult.
					startActivityForResult(intent, 10);
				}
				else if(mode==5){
					if(xtbz.equals("0")){
						// Same checks as mode 4, read straight from rest: column 9 for the region
						// code and column 10 for the tdjh match.
						if(rest.GetValue("COOL", position, 9).equals("")||xzqh.equals("")){
							MessageDialog md = new MessageDialog(DzxzActivity.this);
							md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
							return;
						}
						
						if(!rest.GetValue("COOL", position, 9).substring(0, 4).equals(xzqh.substring(0, 4))){
							MessageDialog md = new MessageDialog(DzxzActivity.this);
							md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
							return;
						}
					}
					else{
						if(xtbz.equals("1")){
							if(yjlx.equals("-1")){
								if(rest.GetValue("COOL", position, 9).equals("")||xzqh.equals("")){
									MessageDialog md = new MessageDialog(DzxzActivity.this);
									md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
									return;
								}
								
								if(!rest.GetValue("COOL", position, 9).substring(0, 4).equals(xzqh.substring(0, 4))){
									MessageDialog md = new MessageDialog(DzxzActivity.this);
									md.Show("友情提示：请选择同城的自提服务点，非同城暂时无法受理，谢谢合作。", 3);
									return;
								}
							}
							else{
								if(!rest.GetValue("COOL", position, 10).equals(tdjh)){
									MessageDialog md = new MessageDialog(DzxzActivity.this);
									md.Show("友情提示：该邮件已经到局准备投递，您只能选择同局自提服务点，谢谢合作。", 3);
									return;
								}
							}
						}
					}
					
					Intent intent = new Intent();
					
					Bundle bundle1 = new Bundle();
					bundle1.putString("N_YJLSH", yjlsh);
					bundle1.putString("V_YJHM", yjhm);
					bundle1.putString("C_TDJH", tdjh);
					bundle1.putString("V_YHID", uid);
					bundle1.putString("V_SJHM", sjhm);
					bundle1.putString("V_KHXM", khxm);
					bundle1.putString("V_SJDZ", sjdz);
					bundle1.putString("V_ZZQBZ", zzqbz);
					
					// Mode 5 keeps the type in column 6, mapped to C_LX and C_WDLX the same way as
					// mode 4's column 4.
					if(rest.GetValue("COOL", position, 6).equals("4"))
						bundle1.putString("C_LX", "3");
					else
						bundle1.putString("C_LX", "2");
					
					if(rest.GetValue("COOL", position, 6).equals("3"))
						bundle1.putString("C_WDLX", "社会网点");
					else
						bundle1.putString("C_WDLX", "邮政网点");
					
					// Mode 5 column map: 0 id, 1 name, 4 address, 5 phone, 8 hours.
					bundle1.putString("V_ZQWDJGBH", rest.GetValue("COOL", position, 0));//全网机构编码：
					bundle1.putString("V_WDMC", rest.GetValue("COOL", position, 1));//网点名称：
					bundle1.putString("V_LXDH", rest.GetValue("COOL", position, 5));//联系电话：
					bundle1.putString("V_WDDZ", rest.GetValue("COOL", position, 4));//网点地址：
					bundle1.putString("V_YYSJ", rest.GetValue("COOL", position, 8));
					
					intent.setClass(DzxzActivity.this, WdxqActivity.class);
					intent.putExtras(bundle1);
					startActivityForResult(intent, 10);
				}
			}
		});
		
		// Opens WdmapActivity in mode 5 with the same row details and check values this screen
		// received.
		wdmap_view.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				
				Bundle bundle = new Bundle();
				bundle.putInt("C_MODE", 5);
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
				
				intent.setClass(DzxzActivity.this, WdmapActivity.class);
				intent.putExtras(bundle);
				// Request code 3; only a result code of 10 from it is acted on.
				startActivityForResult(intent, 3);
			}
		});
		
		back_view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DzxzActivity.this.setResult(RESULT_CANCELED, getIntent());
				DzxzActivity.this.finish();
			}
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item id 2 is matched in onOptionsItemSelected.
		menu.add(0, 2, 1, "手机绑定")
		.setIcon(android.R.drawable.ic_menu_compass);
		
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			Log.d("Yztdplug", "弹出菜单");
			Intent intent=new Intent();
			intent.setClass(DzxzActivity.this, SjbdActivity.class);
			
			Bundle bundle= new Bundle();
			// uid is only filled in modes 4 and 5, so in modes 1 to 3 this extra is null.
			bundle.putString("V_YHID",uid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Returns false even after handling the item.
		return false;
	}
	
	/***********点击物理按钮事件*************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the result cancelled before finishing, so the caller sees RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/***********点击物理按钮事件结束*************/
}
