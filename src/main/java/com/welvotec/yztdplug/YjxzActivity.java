/*
 * Shows a user's mail items and passes a chosen item to TdfkActivity, starting from one of several
 * launch modes read from the Intent. onCreate checks the extras, runs IntConfig to fetch server
 * settings and store them in tab_diction, and then CheckSjbd picks Mod. doTimeMethod sends the
 * request that Mod names, and doReturnMethod reads the shared rest reply. A reply with one row or
 * fewer opens TdfkActivity directly; a longer one fills ListAdapter with PlayList rows, and
 * tapping a row sets Mod 2 to fetch that item. Results from TdfkActivity or the login screen come
 * back through onActivityResult, which either closes the screen or reruns CheckSjbd with the
 * returned Uid.
 */
package com.welvotec.yztdplug;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotec.yztdplug.bean.MainDb;
import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.MyLog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.StaticFuncs;
import com.welvotec.yztdplug.untils.UipsysClient;

import java.util.ArrayList;

public class YjxzActivity extends GtActivity {
	
	
	//数据库句柄
	private MainDb mMainDb = null;
	//系统日志类
	MyLog mMyLog = null;
	//资源文件句柄
	Resources mResources = null;
	//绑定参数
	private String uid = "";
	/**
	 * Filled from the Mobile extra or from a returned result. Together with a uid, a non-empty
	 * value makes CheckSjbd choose Mod 1.
	 */
	private String bdsj = "";	
	//初始化参数
	String yjhm = "";
	/**
	 * The mail fields below start empty. They are filled from row 0 of a 620004 reply before being
	 * copied into the TdfkActivity bundle.
	 */
	private String yjlsh = "";
	private String tdjh = "";
	private String sjhm = "";
	private String xtbz = "";
	private String yjlx = "";
	private String xzqh = "";
	private String khxm = "";
	private String sjdz = "";
	private String yjzt = "";
	private String zjbz = "";
	private String cqbz = "";
	private String csmc = "";
	private String zzqbz = "";
	//调用模式
	private String mode = "";
	//调用msg_id
	private String msg_id = "";
	//处理模式
	int Mod = 0;
	//网络交互数据
	private PubData rest; 
    private TextView back_view;
    /**
     * Holds only PlayList rows, in reply order, without rows whose column 5 is "2". It is replaced
     * on each new list reply and handed to mListAdapter as the same object.
     */
    ArrayList listdata = null;
    ListAdapter mListAdapter = null;
    private ListView listview;
    /**
     * Position of the last tapped row, or -1 when none. getView paints that row with
     * R.color.selected whatever its read flag.
     */
    int listindex = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yjxz);
        addActivity(this); //加入当前activity
        
        //初始化操作
        mResources = getResources();
        mMainDb = MainDb.getMainDb(this);
        mMyLog = MyLog.getMyLog(this);
        
        mMyLog.d("Yztdplug","进入onCreate。");
        //生成各显示部件
        back_view = (TextView)findViewById(R.id.yjxz_titlebar_button_left);
        listview = (ListView)findViewById(R.id.yjxz_listview);
        
        
    	// Routing: mode "1" queries mail at once. A missing, "null" or non-numeric Uid falls back
    	// to MSG_ID or the login screen. A numeric Uid must come with Mobile for binding.
    	Intent intent = getIntent();
        if (intent != null){
        	//模式
        	mode = intent.getStringExtra("MODE");
        	uid = 	intent.getStringExtra("Uid");
        	
        	//模式1，直接查询邮件
        	if(mode != null && mode.equals("1")){
        		if(mode.equals("1"))
        		{
        			// The list query payload is the uid followed by "#|" with nothing after it, so
        			// uid 123 gives "123#|". Returning on a null reply skips IntConfig and the
        			// listeners set up below.
        			String pstr = uid + "#|";
	    			rest = UipsysClient.getClient(this).sendData("620004", pstr);
	    			if (rest == null) {
	    				mMyLog.d("YjxzActivity", "sendData fail.");
	    				return ;
	    			}
	    			String ydm = rest.GetValue("HV_YDM");
	    			String fhm = rest.GetValue("V_FHM");
	    			
	    			mMyLog.d("YjxzActivity","ydm=["+ydm+"]fhm="+fhm);
	    			if (ydm.equals("0000")) {
	    				//显示
	    				int dataSize = rest.GetCollectRow("COLL");
	    				// A first cell of "00" opens TdfkActivity with request code 10 instead of
	    				// building the list.
	    				if(rest.GetValue("COLL",0,0).equals("00"))
	    				{
	    					//进入投递反馈
	    					Intent intent1 = new Intent();
	    					Bundle bundle = new Bundle();
	    					bundle.putString("N_YJLSH",yjlsh);
	    					bundle.putString("V_YJHM", yjhm);
	    					bundle.putString("C_TDJH", tdjh);
	    					bundle.putString("V_YHID", uid);
	    					bundle.putString("V_SJHM",sjhm);
	    					bundle.putString("V_KHXM",khxm);
	    					bundle.putString("V_SJDZ",sjdz);
	    					bundle.putString("V_YJZT", yjzt);
	    					bundle.putString("C_XTBZ", xtbz);
	    					bundle.putString("C_YJLX",yjlx);
	    					bundle.putString("V_XZQH",xzqh);
	    					bundle.putString("C_ZJBZ",zjbz);
	    					bundle.putString("C_CQBZ",cqbz);
	    					bundle.putString("V_CSMC",csmc);
	    					bundle.putString("C_ZZQBZ",zzqbz);
	    					intent1.setClass(YjxzActivity.this,TdfkActivity.class);
	    					intent1.putExtras(bundle);
	    					startActivityForResult(intent1,10);
	    				}else
	    				{
	    					//显示邮件列表
	    					listdata = new ArrayList();
	    					for (int i = 0; i < dataSize; i++) {
	    						// Rows whose column 5 is "2" are left out. Column 7 is the number
	    						// shown, column 15 is the date, and column 14 equal to "1" marks
	    						// the row as read.
	    						if(!rest.GetValue("COLL",i,5).equals("2"))
	    						{
		    						PlayList list = new PlayList();
		    						list.setYjhm(rest.GetValue("COLL",i,7));
		    						list.setYjrq(rest.GetValue("COLL",i,15));
		    						
		    						
		    						if (rest.GetValue("COLL",i,14).equals("1")) 
		    						{
		    							list.setRead_flg(true);
		    						}
		    						else
		    						{
		    							list.setRead_flg(false);
		    						}
		    						listdata.add(list);
	    						}
	    					}
	    					mListAdapter = new ListAdapter(this,listdata);
	    					listview.setAdapter(mListAdapter);
	    				}
	    			}
	    			else
	    			{
	    				String err = rest.GetValue("HV_ERR");
	    				MessageDialog m = new MessageDialog(YjxzActivity.this) ;
	    				m.Show(err,3) ;
	    				setResult(0,getIntent());
	    				finish();
	    			}
        			
        		}
        	} else if(uid == null || uid.equals("") || uid.equals("null") || !StaticFuncs.isDigitOnly(uid)){

	        	//通知栏调用时获得MSG_ID
	        	msg_id = intent.getStringExtra("MSG_ID");
	
	        	// Without MSG_ID there is no way to get a uid here. The login action is therefore
	        	// started in this package with request code 11, and its result is handled in
	        	// onActivityResult.
	        	if (msg_id == null ||  msg_id.equals("")) 
	        	{
		    		mMyLog.d("Yztdplug","手机邮局调用，模式三，未获得UID，调用手机邮局登录界面。");
		    		
		    		//调用手机邮局登录界面
					Intent pUnicallAgent = new Intent();
					pUnicallAgent.setAction("com.talvilix.tordarel.android.action.LOGIN");
					pUnicallAgent.setPackage(getPackageName());
					Bundle pBundle = new Bundle();
					pBundle.putString("APP_ID", "70003");
					// LOGIN_SECKEY is passed through unchanged. When it is absent, the activity
					// reports failure and finishes before the login screen is started.
					if(intent.getStringExtra("LOGIN_SECKEY") == null || intent.getStringExtra("LOGIN_SECKEY").equals("") ){
						mMyLog.d("Yztdplug","未传入LOGIN_SECKEY");
						MessageDialog m = new MessageDialog(YjxzActivity.this) ;
						m.Show("启动失败。",3) ;
						setResult(0,getIntent());
						finish();
						return;
					} else {
						pBundle.putString("LOGIN_SECKEY", intent.getStringExtra("LOGIN_SECKEY"));
						
					}
					pUnicallAgent.putExtras(pBundle);
					startActivityForResult(pUnicallAgent, 11);
	    		}else {
	    			mMyLog.d("YjxzActivity","通知栏调用，模式二，获得MSG_ID。msg_id="+msg_id);
	    			// Clearing uid, which may hold "null" or non-numeric text, makes CheckSjbd
	    			// take the MSG_ID branch and set Mod 3. That reply supplies the uid.
	    			uid = "";
	    		}
	    		
	    		
        	}else {    		
        		
        		mMyLog.d("Yztdplug","手机邮局调用，模式一，获得UID。Uid="+uid);
        		// A numeric Uid is accepted only together with Mobile, because CheckSjbd needs
        		// both to start binding.
        		bdsj = intent.getStringExtra("Mobile");//绑定手机号码
		        if(bdsj == null || bdsj.equals("")) {
		    		mMyLog.d("Yztdplug","未传入Mobile");
		    		MessageDialog m = new MessageDialog(YjxzActivity.this) ;
					m.Show("启动失败。",3) ;
					setResult(0,getIntent());
					finish();
					return;
		        }
	        	mMyLog.d("Yztdplug","bdsj="+bdsj);
        	}
        } else {
    		mMyLog.d("Yztdplug","未传入登录信息");
    		MessageDialog m = new MessageDialog(YjxzActivity.this) ;
			m.Show("启动失败。",3) ;
			setResult(0,getIntent());
			finish();
			return;
        }
        
    	//初始化网络配置
    	if(!IntConfig())
    	{
    		// Configuration runs after routing and before CheckSjbd, so a failure finishes the
    		// activity before any Mod is set.
    		mMyLog.d("Yztdplug","初始化网络配置失败");
    		setResult(0,getIntent());
    		finish();
    		return;
    	}
   
    	// Picks Mod from the uid and bdsj, or from msg_id, as left by the routing above.
    	CheckSjbd();
    	
        // 返回操作
        back_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			setResult(0,getIntent());
                finish();
			}
		});
        
        // 单击选择邮件信息
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				mMyLog.d("Yztdplug","查询选择邮件信息");
				
				// Storing the position and then calling notifyDataSetChanged redraws every row, so
				// the highlight moves to this one.
				listindex = position;
				
				mListAdapter.notifyDataSetChanged();
				
				// 取出该行的邮件号码
				yjhm = ((PlayList) listdata.get(position)).getYjhm();
				if (yjhm.equals("") ) {
					MessageDialog m = new MessageDialog(YjxzActivity.this) ;
    				m.Show("邮件号码不能为空。",3) ;
				}else {
					// Mod 2 makes doTimeMethod send uid and this yjhm. doReturnMethod then opens
					// TdfkActivity from row 0 of the reply.
					Mod =2;
					showDialog(mResources.getString(R.string.sys_process_title),
	                mResources.getString(R.string.sys_loginning));
				}
			
			}
		});
    }
    /**
     * Decides which background request to queue. No uid with a msg_id gives Mod 3, a uid with bdsj
     * gives Mod 1, and either missing piece only logs. Mod is set before showDialog because
     * doTimeMethod and doReturnMethod both branch on it. Called from onCreate and again from
     * onActivityResult after login.
     */
    public void CheckSjbd()
    {
        //手机绑定过程
        if (uid == null || uid.equals("")) 
        {
        	if (msg_id == null || msg_id.equals("")) 
        	{
        		mMyLog.d("Yztdplug","uid为空，不执行手机绑定");
        	}else
        	{
        		Mod =3;
    			showDialog(mResources.getString(R.string.sys_process_title),
    	                mResources.getString(R.string.sys_loginning));  
        	}
        }else
        {
	        //执行手机绑定过程
        	if (bdsj != null && !bdsj.equals("")) 
        	{
        		mMyLog.d("Yztdplug","执行手机绑定");
	    		Mod =1;
				showDialog(mResources.getString(R.string.sys_process_title),
		                mResources.getString(R.string.sys_loginning));
				
	        }else 
	        {
	        	mMyLog.d("Yztdplug","bdsj为空，不执行手机绑定");
	        }
        }
    }        
    /**
     * Sends request 610204 with an empty payload and copies reply rows whose column 0 is SJYJSERIP
     * or SJYJSERPORT into tab_diction under uipip and uipport. Returns true only on HV_YDM "0000".
     * A null reply returns false after only a log line; any other code also shows HV_ERR.
     */
    public boolean IntConfig()
    {
    	//初始化网络连接
    	mMyLog.d("Yztdplug","初始化网络配置");
    	rest = UipsysClient.getClient(this).sendData("610204", "");
		
		if (rest == null) {
			mMyLog.d("TdfkActivity", "sendData fail.");
			return false;
		}
        //获得执行结果
		String ydm = rest.GetValue("HV_YDM");
		String fhm = rest.GetValue("V_FHM");
		mMyLog.d("TdfkActivity","ydm=["+ydm+"]fhm="+fhm);
		if (ydm.equals("0000")) {
			
			int iresult = 0;
    		// The count decides between inserting a first uipip row and updating the existing one.
    		// Each matching reply row is written and committed at once, so with two SJYJSERIP rows
    		// in the update branch the later value remains.
    		iresult = mMainDb.getOneInt("select count(*) from tab_diction where name='uipip'");
    		if(iresult == 0)
    		{
    			for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
    				if (rest.GetValue("COLL", i, 0).equals("SJYJSERIP")) {
    					// Single quotes are doubled so the value fits inside the SQL string
    					// literal. A value O'x is sent as O''x.
    					mMainDb.insert("insert into tab_diction(name, value) values('uipip','" + rest.GetValue("COLL", i, 1).replace("'", "''") + "')");
    					mMainDb.commit();
    				}
    			}
    		}else
    		{
    			for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
    				if (rest.GetValue("COLL", i, 0).equals("SJYJSERIP")) {
    					mMainDb.update("update tab_diction set value='" + rest.GetValue("COLL", i, 1).replace("'", "''") + "' where name='uipip'");
    					mMainDb.commit();
    				}
    			}
    		}
    		iresult = 0;
    		// Same insert-or-update step for the port, stored under uipport and taken from reply
    		// rows named SJYJSERPORT.
    		iresult = mMainDb.getOneInt("select count(*) from tab_diction where name='uipport'");
    		if(iresult == 0 )
    		{
    			for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
    				if (rest.GetValue("COLL", i, 0).equals("SJYJSERPORT")) {
    					mMainDb.insert("insert into tab_diction(name, value) values('uipport','" + rest.GetValue("COLL", i, 1).replace("'", "''") + "')");
    					mMainDb.commit();
    				}
    			}
    		}else
    		{
    			for (int i = 0; i < rest.GetCollectRow("COLL"); i++) {
    				if (rest.GetValue("COLL", i, 0).equals("SJYJSERPORT")) {
    					mMainDb.update("update tab_diction set value='" + rest.GetValue("COLL", i, 1).replace("'", "''") + "' where name='uipport'");
    					mMainDb.commit();
    				}
    			}
    		}	
	    	// Reached only on the success path, after both values have been written.
	    	UipsysClient.setFirstsgin();
			return true;
		} else {
			String err = rest.GetValue("HV_ERR");
			MessageDialog m = new MessageDialog(YjxzActivity.this) ;
			m.Show(err,3) ;
		}
    	return false;
    }
	@Override
    protected void onResume() {
        super.onResume();
    }
    
	//内存回收
	protected void onDestroy() {
		
		//释放网络连接
    	UipsysClient.deleteClient();
		//关闭数据库链接
        mMainDb.close();
        super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the one onOptionsItemSelected matches to open SjbdActivity.
		menu.add(0, 2, 1, "手机绑定").setIcon(
				android.R.drawable.ic_menu_compass);
		return true;
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back ends with result code 0, the same code every failure path here uses. The key event
    	// still goes on to super.onKeyDown.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0,getIntent());
			finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			//调用手机绑定界面
			{
				Log.d("Yztdplug","弹出菜单");
				Intent intent2 = new Intent();
				intent2.setClass(YjxzActivity.this, SjbdActivity.class);
				Bundle bundle = new Bundle();
				// SjbdActivity receives the current uid under V_YHID, which is still empty if no
				// uid has been obtained. It is started without waiting for a result, and the
				// method returns false.
				bundle.putString("V_YHID", uid);
				intent2.putExtras(bundle);
				startActivity(intent2);
				break;
			}
		}
		return false;
	}
	/**
	 * Branches on resultCode only, so results for request 10 (TdfkActivity) and request 11 (login)
	 * go through the same checks. Result code 10 closes this screen when the list has no rows. Any
	 * other result must carry Uid and Mobile, which are stored before CheckSjbd runs again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		mMyLog.d("Yztdplug","进入onActivityResult。");
		if(10 == resultCode)
		{
			// 判断listview是否为空，为空，退出此界面
			if(listview.getCount() == 0) {
				setResult(0,getIntent());
				finish();
			}
		}else
		{
			if (data != null) {
				//获得uid
				if (data.getStringExtra("Uid") == null || data.getStringExtra("Uid").equals("") ) 
				{
					mMyLog.d("Yztdplug","未传入Uid");
					MessageDialog m = new MessageDialog(YjxzActivity.this) ;
					m.Show("启动失败。",3) ;
					setResult(0,getIntent());
					finish();
					
				} else {
					uid = data.getStringExtra("Uid");
					mMyLog.d("Yztdplug","返回投递界面，Uid=" + uid);
					bdsj = data.getStringExtra("Mobile");//绑定手机号码
					
					if (bdsj == null || bdsj.equals("")) {
						mMyLog.d("Yztdplug", "未传入Mobile");
						MessageDialog m = new MessageDialog(YjxzActivity.this) ;
						m.Show("启动失败。",3) ;
						setResult(0,getIntent());
						finish();
					} else {
						mMyLog.d("Yztdplug","bdsj="+bdsj);
						// CheckSjbd now sees both a uid and bdsj, so it sets Mod 1 and binding
						// starts.
						CheckSjbd();
						super.onActivityResult(requestCode, resultCode, data);
					}
				}
			} else {
				mMyLog.d("Yztdplug","data为空返回");
				setResult(0,getIntent());
				finish();
			}
		}
		
	}
	/**
	 * Adapter over the PlayList rows in listdata. It keeps the same list object, so changes made
	 * through setFlg, setYjhm or setYjrq appear after notifyDataSetChanged.
	 */
	public final class ListAdapter extends BaseAdapter {
		private Context 		context;
		private ArrayList		list;
		private LayoutInflater 	inflater;

		public ListAdapter(Context context,ArrayList list) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.list = list;
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return this.list.get(position);
		}

		/**
		 * The row id is simply the position.
		 */
		public long getItemId(int position) {
			return position;
		}
		public boolean getFlg(int position) {
			 return ((PlayList)this.list.get(position)).isRead_flg();
		}
		public void setFlg(int position,boolean flg) {
			 ((PlayList)this.list.get(position)).setRead_flg(flg);
		}
		public void setYjhm(int position,String str) {
			 ((PlayList)this.list.get(position)).setYjhm(str);
		}
		public void setYjrq(int position,String str) {
			 ((PlayList)this.list.get(position)).setYjrq(str);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			PlayList playlist = (PlayList) getItem(position);
			// A fresh row view is inflated on every call and convertView is not reused, so text
			// and colour never carry over from another row.
			convertView = inflater.inflate(R.layout.layout_yjxz_listitem, null);
			// 显示邮件号码
			TextView tv = (TextView) convertView.findViewById(R.id.yjxz_item_yjhm);
			// Numbers are 1-based and zero-padded to two digits: position 0 shows "01. " before
			// the mail number, and position 11 shows "12. ".
			tv.setText(String.format("%02d", position + 1) + ". " + playlist.getYjhm());
			//显示邮件日期
			tv = (TextView) convertView.findViewById(R.id.yjxz_item_yjrq);
			tv.setText("寄发日期：\n" + playlist.getYjrq());
			
			//设置ListView每行显示的内容和颜色
			if (playlist.isRead_flg()) //加背景颜色
			{
				// The tapped row always uses R.color.selected. Other rows use R.color.oftent_line
				// when read and R.color.city_bg when unread.
				if (position == listindex) 
				{
					convertView.setBackgroundColor(getResources().getColor(
							R.color.selected));
				} else 
				{
					convertView
							.setBackgroundColor(getResources()
									.getColor(R.color.oftent_line));
				}
			} else 
			{
				if (position == listindex) 
				{
					convertView.setBackgroundColor(getResources().getColor(
							R.color.selected));
				} else 
				{
					convertView.setBackgroundColor(getResources().getColor(
							R.color.city_bg));
				}
			}
			return convertView;
		}
	}

	/**
	 * One list row: the mail number from column 7, the date from column 15 and the read flag from
	 * column 14 of a 620004 reply.
	 */
	public final class PlayList {
		String yjhm;
		String yjrq;
		boolean read_flg;
		public String getYjhm() {
			return yjhm;
		}
		public String getYjrq() {
			return yjrq;
		}
		public boolean isRead_flg() {
			return read_flg;
		}
		public void setRead_flg(boolean readFlg) {
			read_flg = readFlg;
		}
		public void setYjhm(String yjhm) {
			this.yjhm = yjhm;
		}
		public void setYjrq(String yjrq) {
			this.yjrq = yjrq;
		}
	}
	// 发送网络请求
	@Override
	protected void doTimeMethod() {
		
		// Sends the request for the current Mod and leaves the reply in rest for doReturnMethod.
		// With Mod 0 nothing is sent and rest keeps its previous value.
		if(Mod == 1)
		{
	    	//手机绑定
			String pstr = uid + "#|" + "#*1" + "#|" + "0" + "#|" + bdsj + "#*"; 
			rest = UipsysClient.getClient(this).sendData("620002", pstr);
			if (rest == null) {
				mMyLog.d("YjxzActivity", "sendData fail.");
				return ;
			}
		}else if(Mod ==2)
		{
			// Single-item query: uid 123 with mail number AB1 gives "123#|AB1". The list query
			// sent elsewhere leaves the part after "#|" empty.
			String pstr = uid + "#|" + yjhm;
			
			rest = UipsysClient.getClient(this).sendData("620004", pstr);
			if (rest == null) {
				mMyLog.d("YjxzActivity", "sendData fail.");
				return ;
			}
		}else if(Mod ==3)
		{
			//通过msg_id获得uid
			String pstr = msg_id ;
			// The payload is msg_id alone. The reply's V_UID becomes uid in doReturnMethod.
			rest = UipsysClient.getClient(this).sendData("620009", pstr);
			if(rest == null)
			{
				mMyLog.d("YjxzActivity", "sendData fail.");
				return ;
			}
		}
		
	}

	// 处理网络返回数据
	@Override
	protected void doReturnMethod() {
		// A null rest ends handling with no message shown to the user.
		if(rest == null)
		{
			return;
		}
		if(Mod ==1)
		{
			//获得执行结果
			String ydm = rest.GetValue("HV_YDM");
			String fhm = rest.GetValue("V_FHM");
			
	        Log.d("YjxzActivity","ydm=["+ydm+"]fhm="+fhm);
			// Only HV_YDM "0000" counts as a successful bind. The list query that follows is sent
			// right here, and its reply overwrites rest.
			if (ydm.equals("0000")) {
				//进入绑定以后的界面
				
				String pstr = uid + "#|";
				
				rest = UipsysClient.getClient(this).sendData("620004", pstr);
				if (rest == null) {
					mMyLog.d("YjxzActivity", "sendData fail.");
					return ;
				}
				
				ydm = rest.GetValue("HV_YDM");
				fhm = rest.GetValue("V_FHM");
				
				mMyLog.d("YjxzActivity","ydm=["+ydm+"]fhm="+fhm);
				if (ydm.equals("0000")) {
					
					//显示数据
					int dataSize = rest.GetCollectRow("COLL");
					
					// One row or fewer skips the list: row 0 fills the mail fields, column 12 goes
					// to setSfdm, and TdfkActivity opens with request code 10. A dataSize of 0
					// also takes this branch and reads row 0.
					if(dataSize <= 1)
					{
						//投递反馈界面
						yjlsh = rest.GetValue("COLL",0,0);
						khxm = rest.GetValue("COLL",0,2);
						sjdz = rest.GetValue("COLL",0,3);
						zjbz = rest.GetValue("COLL",0,5);
						yjzt = rest.GetValue("COLL",0,6);
						yjhm = rest.GetValue("COLL",0,7);
						tdjh = rest.GetValue("COLL",0,1);
						sjhm = rest.GetValue("COLL",0,8);
						xtbz = rest.GetValue("COLL",0,9);
						yjlx = rest.GetValue("COLL",0,10);
						xzqh = rest.GetValue("COLL",0,11);
						cqbz = rest.GetValue("COLL",0,13);
						csmc = rest.GetValue("COLL",0,16);
						zzqbz = rest.GetValue("COLL",0,17);
						
						//设置方式代码
						UipsysClient.setSfdm(rest.GetValue("COLL",0,12));
						
						mMyLog.d("Yztdplug","yjhm="+yjhm+",xtbz="+xtbz+",zjbz="+rest.GetValue("COLL",0,5)+",dfdm="+rest.GetValue("COLL",0,12));
						
						// The same fifteen bundle keys are built in onCreate and in all three
						// reply branches. A key change must be made in every copy.
						Intent intent1 = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("N_YJLSH",yjlsh);
						bundle.putString("V_YJHM", yjhm);
						bundle.putString("C_TDJH", tdjh);
						bundle.putString("V_YHID", uid);
						bundle.putString("V_SJHM",sjhm);
						bundle.putString("V_KHXM",khxm);
						bundle.putString("V_SJDZ",sjdz);
						bundle.putString("V_YJZT", yjzt);
						bundle.putString("C_XTBZ", xtbz);
						bundle.putString("C_YJLX",yjlx);
						bundle.putString("V_XZQH",xzqh);
						bundle.putString("C_ZJBZ",zjbz);
						bundle.putString("C_CQBZ",cqbz);
						bundle.putString("V_CSMC",csmc);
						bundle.putString("C_ZZQBZ",zzqbz);
						
						intent1.setClass(YjxzActivity.this,TdfkActivity.class);
						intent1.putExtras(bundle);
						
						//进入投递反馈界面
		    			startActivityForResult(intent1,10);
						return ;
					}
					
					// When the last row has no mail number, the reply is taken as incomplete. The
					// screen then reports an unstable network and closes rather than show a
					// partial list.
					if (rest.GetValue("COLL",dataSize - 1,7) == null || rest.GetValue("COLL",dataSize - 1,7).equals(""))
					{
						//返回没数据，查找网络问题
						MessageDialog m = new MessageDialog(YjxzActivity.this) ;
						m.Show("网络状态不稳定，请稍后再试。",3) ;
						setResult(0,getIntent());
						finish();
						return ;
					}
					listdata = new ArrayList();
					for (int i = 0; i < dataSize; i++) {
						// Same filtering as in onCreate: rows whose column 5 is "2" are dropped,
						// so a five-row reply with two such rows lists three.
						if(!rest.GetValue("COLL",i,5).equals("2"))
						{
	    					PlayList list = new PlayList();
	    					list.setYjhm(rest.GetValue("COLL",i,7));
	    					list.setYjrq(rest.GetValue("COLL",i,15));
	    					
	    					if (rest.GetValue("COLL",i,14).equals("1")) 
	    					{
	    						list.setRead_flg(true);
	    					}
	    					else
	    					{
	    						list.setRead_flg(false);
	    					}
	    					listdata.add(list);
						}
					}
					mListAdapter = new ListAdapter(this,listdata);
					listview.setAdapter(mListAdapter);
				}
				else
				{
					String err = rest.GetValue("HV_ERR");
					MessageDialog m = new MessageDialog(YjxzActivity.this) ;
					m.Show(err,3) ;
					setResult(0,getIntent());
					finish();
				}
			} else {
				String err = rest.GetValue("HV_ERR");
				MessageDialog m = new MessageDialog(YjxzActivity.this) ;
				m.Show(err,3) ;
				setResult(0,getIntent());
				finish();
			}
		}else if(Mod == 2)
		{	
			//获得执行结果
			String ydm = rest.GetValue("HV_YDM");
			String  fhm = rest.GetValue("V_FHM");
			mMyLog.d("YjxzActivity","ydm=["+ydm+"]fhm="+fhm);
			// A single-item reply always opens TdfkActivity from row 0. On failure only the error
			// is shown, and unlike the other modes the list stays open.
			if (ydm.equals("0000")) {
				
				//投递反馈界面
				yjlsh = rest.GetValue("COLL",0,0);
				khxm = rest.GetValue("COLL",0,2);
				sjdz = rest.GetValue("COLL",0,3);
				zjbz = rest.GetValue("COLL",0,5);
				yjzt = rest.GetValue("COLL",0,6);
				yjhm = rest.GetValue("COLL",0,7);
				tdjh = rest.GetValue("COLL",0,1);
				sjhm = rest.GetValue("COLL",0,8);
				xtbz = rest.GetValue("COLL",0,9);
				yjlx = rest.GetValue("COLL",0,10);
				xzqh = rest.GetValue("COLL",0,11);
				cqbz = rest.GetValue("COLL",0,13);
				csmc = rest.GetValue("COLL",0,16);
				zzqbz = rest.GetValue("COLL",0,17);
				
				//设置方式代码
				UipsysClient.setSfdm(rest.GetValue("COLL",0,12));
				
				mMyLog.d("Yztdplug","yjhm="+yjhm+",xtbz="+xtbz+",zjbz="+rest.GetValue("COLL",0,5)+",dfdm="+rest.GetValue("COLL",0,12));
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("N_YJLSH",yjlsh);
				bundle.putString("V_YJHM", yjhm);
				bundle.putString("C_TDJH", tdjh);
				bundle.putString("V_YHID", uid);
				bundle.putString("V_SJHM",sjhm);
				bundle.putString("V_KHXM",khxm);
				bundle.putString("V_SJDZ",sjdz);
				bundle.putString("V_YJZT", yjzt);
				bundle.putString("C_XTBZ", xtbz);
				bundle.putString("C_YJLX",yjlx);
				bundle.putString("V_XZQH",xzqh);
				bundle.putString("C_ZJBZ",zjbz);
				bundle.putString("C_CQBZ",cqbz);
				bundle.putString("V_CSMC",csmc);
				bundle.putString("C_ZZQBZ",zzqbz);

				intent.setClass(YjxzActivity.this,TdfkActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,10);

			} else {
				String err = rest.GetValue("HV_ERR");
				MessageDialog m = new MessageDialog(YjxzActivity.this) ;
				m.Show(err,3) ;
			}
		}else if(Mod == 3)
		{
			//获得执行结果
			String ydm = rest.GetValue("HV_YDM");
			String  fhm = rest.GetValue("V_FHM");
	        Log.d("YjxzActivity","ydm=["+ydm+"]fhm="+fhm);
			if (ydm.equals("0000")) {
				//获得uid，显示信件列表
				uid = rest.GetValue("V_UID");
				
				String pstr = uid + "#|";
				
				// With the uid from V_UID, the list query runs here exactly as on the Mod 1 path,
				// and its reply replaces rest.
				rest = UipsysClient.getClient(this).sendData("620004", pstr);
				if (rest == null) {
					mMyLog.d("YjxzActivity", "sendData fail.");
					return ;
				}
				
				ydm = rest.GetValue("HV_YDM");
				fhm = rest.GetValue("V_FHM");
				
				mMyLog.d("YjxzActivity","ydm=["+ydm+"]fhm="+fhm);
				if (ydm.equals("0000")) {
					
					//显示数据
					int dataSize = rest.GetCollectRow("COLL");
					
					// The rest of this branch repeats the Mod 1 handling: one row or fewer opens
					// TdfkActivity, an empty last mail number closes the screen, and otherwise the
					// list is rebuilt.
					if(dataSize <= 1)
					{
						//投递反馈界面
						yjlsh = rest.GetValue("COLL",0,0);
						khxm = rest.GetValue("COLL",0,2);
						sjdz = rest.GetValue("COLL",0,3);
						zjbz = rest.GetValue("COLL",0,5);
						yjzt = rest.GetValue("COLL",0,6);
						yjhm = rest.GetValue("COLL",0,7);
						tdjh = rest.GetValue("COLL",0,1);
						sjhm = rest.GetValue("COLL",0,8);
						xtbz = rest.GetValue("COLL",0,9);
						yjlx = rest.GetValue("COLL",0,10);
						xzqh = rest.GetValue("COLL",0,11);
						cqbz = rest.GetValue("COLL",0,13);
						csmc = rest.GetValue("COLL",0,16);
						zzqbz = rest.GetValue("COLL",0,17);
						
						//设置方式代码
						UipsysClient.setSfdm(rest.GetValue("COLL",0,12));
						
						mMyLog.d("Yztdplug","yjhm="+yjhm+",xtbz="+xtbz+",zjbz="+rest.GetValue("COLL",0,5)+",dfdm="+rest.GetValue("COLL",0,12));
						
						Intent intent1 = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("N_YJLSH",yjlsh);
						bundle.putString("V_YJHM", yjhm);
						bundle.putString("C_TDJH", tdjh);
						bundle.putString("V_YHID", uid);
						bundle.putString("V_SJHM",sjhm);
						bundle.putString("V_KHXM",khxm);
						bundle.putString("V_SJDZ",sjdz);
						bundle.putString("V_YJZT", yjzt);
						bundle.putString("C_XTBZ", xtbz);
						bundle.putString("C_YJLX",yjlx);
						bundle.putString("V_XZQH",xzqh);
						bundle.putString("C_ZJBZ",zjbz);
						bundle.putString("C_CQBZ",cqbz);
						bundle.putString("V_CSMC",csmc);
						bundle.putString("C_ZZQBZ",zzqbz);
						
						intent1.setClass(YjxzActivity.this,TdfkActivity.class);
						intent1.putExtras(bundle);
						
						//进入投递反馈界面
		    			startActivityForResult(intent1,10);
						return ;
					}
					
					if (rest.GetValue("COLL",dataSize - 1,7) == null || rest.GetValue("COLL",dataSize - 1,7).equals(""))
					{
						//返回没数据，查找网络问题
						MessageDialog m = new MessageDialog(YjxzActivity.this) ;
						m.Show("网络状态不稳定，请稍后再试。",3) ;
						setResult(0,getIntent());
						finish();
						return ;
					}
					listdata = new ArrayList();
					for (int i = 0; i < dataSize; i++) {
						if(!rest.GetValue("COLL",i,5).equals("2"))
						{
	    					PlayList list = new PlayList();
	    					list.setYjhm(rest.GetValue("COLL",i,7));
	    					list.setYjrq(rest.GetValue("COLL",i,15));
	    					
	    					if (rest.GetValue("COLL",i,14).equals("1")) 
	    					{
	    						list.setRead_flg(true);
	    					}
	    					else
	    					{
	    						list.setRead_flg(false);
	    					}
	    					listdata.add(list);
						}
					}
					mListAdapter = new ListAdapter(this,listdata);
					listview.setAdapter(mListAdapter);
				}
				else
				{
					String err = rest.GetValue("HV_ERR");
					MessageDialog m = new MessageDialog(YjxzActivity.this) ;
					m.Show(err,3) ;
					setResult(0,getIntent());
					finish();
				}
				
			} else {
				String err = rest.GetValue("HV_ERR");
				MessageDialog m = new MessageDialog(YjxzActivity.this) ;
				m.Show(err,3) ;
				setResult(0,getIntent());
				finish();
			}
		}
		
	}
	
}
