/*
 * Shows a recipient's mail address and nearby self-pickup points on a Baidu map, with the user's
 * GPS position as an alternative centre. onCreate copies the incoming extras into static fields
 * and starts a location client and a geocoder. The first location fix geocodes the address; that
 * result, or the my-position button, stores a longitude/latitude pair in mJd and mWd, sets Mod to
 * 1 and opens a progress dialog. With Mod at 1, doTimeMethod sends that pair under code 610208
 * into rest, and doReturnMethod rebuilds the markers from the address point and the returned COOL
 * rows.
 */
package com.welvotec.yztdplug;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welvotec.yztdplug.ui.MessageDialog;
import com.welvotec.yztdplug.untils.PubData;
import com.welvotec.yztdplug.untils.UipsysClient;

import java.util.ArrayList;
import java.util.List;

/* 地理/逆地理编码Activity */
public class WdmapActivity extends GtActivity{
	private TextView back_view = null;
	 TextView title_view = null;
	 private TextView mBtnGeoCode   = null;
	 Button button_mygps   = null;
	 Button button_zqwd   = null;
	 /**
	  * Becomes true only when a geocode result has a positive latitude or longitude; the
	  * my-position button refuses to run until then.
	  */
	 boolean IntMap   = false;
	 /**
	  * Set by the first non-null location fix so the recipient address is geocoded once, not on
	  * every 5-second update.
	  */
	 boolean IntGps   = false;
	 /**
	  * Set to 1 by the geocode result and by the my-position button before showDialog;
	  * doTimeMethod and doReturnMethod do nothing unless it is 1.
	  */
	 int Mod = 0;
	 Resources mResources = null;
	 public static final String mBaiduMapKey = "YOUR_BAIDU_MAP_KEY";
	 
	 /**
	  * Static copies of the starting intent's extras; MyLocationListenner reads sjdz and csmc
	  * through the class, and the right title button forwards most of them to TjcxActivity.
	  */
	 static String yjlsh   = null;
	 static String yjhm = null;
	 static String tdjh = null;
	 static String uid = null;
	 static String sjhm = null;
	 static String khxm = null;
	 static String sjdz = null;
	 static String xtbz = null;
	 static String yjlx = null;//业务类型
	 static String xzqh = null;
	 static String csmc = null;
	 static String zzqbz = null;
	 static String wdid   = null;
	 static String wdmc   = null;
	 static String lx = null;
	 /**
	  * Index passed to ov.onTap after each map move, animation and overlay rebuild; it starts at
	  * 0, the position of the mail-address item in mGeoList.
	  */
	 static int zqwdxh = 0;//自取网点序号
	 /**
	  * Reply to the last 610208 request, written by doTimeMethod and read by doReturnMethod; null
	  * when the send failed.
	  */
	 static PubData rest = null;
	 
	 /**
	  * Longitude (mJd) and latitude (mWd) in decimal degrees, as strings, of the point whose
	  * nearby pickup points are queried; set from the geocode result, the my-position button or
	  * later location fixes.
	  */
	 String mJd = null;
	 String mWd = null;
	 MKSearch mSearch   = null;
	 MyLocationOverlay myLocationOverlay = null;
	 int index = 0;
	 LocationData locData = null;
	 MapController mMapController = null;
	 public MyLocationListenner myListener =  new MyLocationListenner(this);
	 public MKMapViewListener mMapListener = null;
	 /**
	  * False while the map shows the mail address, true after the my-position button; the title
	  * text changes with it.
	  */
	 static boolean ModFlg = false;
	 static MapView mMapView =null;
	 static int MapZoom = 17;
     /**
      * Copy of the last geocoded address point and text; doReturnMethod places the first marker
      * from it.
      */
     MKAddrInfo mk_res = null;
	 boolean mIsKeyRight       = true;
	 BMapManager mBMapManager = null;
	 LocationClient mLocClient;
	 OverlayTest ov = null;
	  
	 /**
	  * Items rebuilt by doReturnMethod: the mail-address marker first, then one marker per
	  * returned COOL row.
	  */
	 public List mGeoList   = new ArrayList();
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	      
	        /**
	         * 初始化BMapManager，并注册监听以返回网络及授权错误信息
	         */
	        if ( mBMapManager == null ){
	        	// The manager is created and initialised with the key before anything else, since
	        	// registering the map listener and initialising mSearch below both take it.
	        	mBMapManager   = new BMapManager(this);    
				mBMapManager.init(mBaiduMapKey,new MKGeneralListener(){
					@Override
					public void onGetNetworkState(int iError) {
						// Network state 2 gets a network-error toast and 3 a prompt for valid
						// search conditions; other codes are ignored.
						if (iError == 2) {
							Toast.makeText(WdmapActivity.this, "您的网络出错啦！",
							    Toast.LENGTH_LONG).show();
						}
						else if (iError == 3) {
							Toast.makeText(WdmapActivity.this, "输入正确的检索条件！",
						    Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onGetPermissionState(int iError) {
						 // Code 300 marks a bad key and is recorded in mIsKeyRight.
						 if (iError ==  300) {
							//授权Key错误：
							Toast.makeText(WdmapActivity.this,"请在 GtApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
							mIsKeyRight   = false;
						}
					}
				});
	        }
			setContentView(R.layout.layout_wdmap);
			addActivity(this);
			mMapView=(MapView)findViewById(R.id.wdmap_bmapView);
			mMapController = mMapView.getController();
			mResources = this.getResources();
			
			// Assumes the starting intent carries extras; a missing key leaves its field null.
			Bundle yjmsxx = this.getIntent().getExtras();
			yjlsh = yjmsxx.getString("N_YJLSH");
			yjhm = yjmsxx.getString("V_YJHM");
			tdjh = yjmsxx.getString("C_TDJH");
			uid = yjmsxx.getString("V_YHID");
			sjhm = yjmsxx.getString("V_SJHM");
			khxm = yjmsxx.getString("V_KHXM");
			sjdz = yjmsxx.getString("V_SJDZ");
			xtbz = yjmsxx.getString("C_XTBZ");
			yjlx = yjmsxx.getString("C_YJLX");
			xzqh = yjmsxx.getString("V_XZQH");
			csmc = yjmsxx.getString("V_CSMC");
			zzqbz = yjmsxx.getString("V_ZZQBZ");
			
		    back_view = (TextView)findViewById(R.id.wdmap_titlebar_button_left);
		    title_view = (TextView)findViewById(R.id.wdmap_titlebar_title);
			mBtnGeoCode = (TextView)findViewById(R.id.wdmap_titlebar_button_right);
			button_mygps   = (Button)findViewById(R.id.wdmap_wdwz_button);//我的位置
			button_zqwd   = (Button)findViewById(R.id.wdmap_zqwd_button);//收件地址位置
			
			initMapView();
		    mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
             
            // GPS on, bd09ll coordinates so fixes use the map's coordinate system, and a fix every
            // 5000 ms, each delivered to myListener.
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//打开gps
            option.setCoorType("bd09ll");     //设置坐标类型
            option.setScanSpan(5000);
            mLocClient.setLocOption(option);
            
            mLocClient.start();
            
           mMapView.getController().enableClick(true); 
           mMapView.getController().setZoom(MapZoom);//scale
           Drawable marker = getResources().getDrawable(R.drawable.map_marker3);      	       
	       // The overlay list is cleared before ov is added, so ov is the first overlay and
	       // myLocationOverlay, added later, the second.
	       mMapView.getOverlays().clear();
	       ov = new OverlayTest(marker, this, mMapView);
           mMapView.getOverlays().add(ov);
           mMapView.setBuiltInZoomControls(true);//几个基础控制按钮组件
           
           mMapListener = new MKMapViewListener() {
				@Override
				public void onMapMoveFinish() {
					Log.d("Yztdplug", "地图移动完成事件。");
					// After every pan, and after every animated move below, the item at zqwdxh is
					// tapped again through ov.onTap.
					ov.onTap(zqwdxh);
				}
	
				@Override
				public void onClickMapPoi(MapPoi mapPoiInfo) {
					// 地图 Poi 事件
					if ( mapPoiInfo !=null ){
						String strLog = mapPoiInfo.strText;
						Toast.makeText(WdmapActivity.this,strLog ,Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void onGetCurrentMap(Bitmap b) {
					//当调用过 mMapView.getCurrentMap()后，此回调会被触发
					Log.d("Yztdplug","用MapView.getCurrentMap()发起截图。");
				}
	
				@Override
				public void onMapAnimationFinish() {
					//地图完成带动画的操作（如: animationTo()）后，此回调被触发
					Log.d("Yztdplug","地图完成带动画的操作。");
					ov.onTap(zqwdxh);
				}
			};
			// Registers the listener with the manager so the move and animation callbacks above
			// reach this activity.
			mMapView.regMapViewListener(mBMapManager, mMapListener);
			
            myLocationOverlay = new MyLocationOverlay(mMapView);
        	// locData starts empty; the location listener fills it, and the my-position button
        	// treats latitude and longitude both at or below zero as no fix yet.
        	locData = new LocationData();
        	myLocationOverlay.setData(locData);
        	mMapView.getOverlays().add(myLocationOverlay);
        	myLocationOverlay.enableCompass();  
        	mMapView.refresh();
        
            mSearch = new MKSearch();
	        mSearch.init(mBMapManager, new MKSearchListener() {
	        		@Override
	        		public void onGetBusDetailResult(MKBusLineResult result,
	        				int iError) {
	        		
	        		}

	        		@Override
	        		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
	        			
	        		}

	        		@Override
	        		public void onGetPoiDetailSearchResult(int type, int iError) {
	        			
	        		}

	        		/**
	        		 * 获取POI查询结果，显示第一个POI的位置及附近POI名称
	        		 * @param res 搜索结果
	        		 * @param type 返回结果类型
	        		 * @param error 错误号，0表示成功
	        		 */
	        		@Override
	        		public void onGetPoiResult(MKPoiResult res, int type, int error) {
	        			// A non-zero error or null result only shows a failure toast.
	        			if ( error != 0 || res == null ){
	        				Toast.makeText(WdmapActivity.this,"解析失败",Toast.LENGTH_LONG).show();
	        				return;
	        			}
	        			// Centres on the first POI and lists every POI name after the coordinates,
	        			// e.g. names A and B end the text with A;B;; the duration argument 1
	        			// equals Toast.LENGTH_LONG.
	        			if ( res.getCurrentNumPois() > 0 ){
	        				GeoPoint gp = ((MKPoiInfo)res.getAllPoi().get(0)).pt;
	        				mMapView.getController().animateTo(gp);
	        				// Points hold microdegrees, so 39915000 divides to 39.915000.
	        				String strInfo = String.format("纬度：%f 经度：%f\r\n",
	        						gp.getLatitudeE6()/1e6, gp.getLongitudeE6()/1e6);
	        				strInfo += "\r\n附近有：";
	        				for (int i = 0; i < res.getAllPoi().size() ; i++){
	        					strInfo += ((MKPoiInfo)res.getAllPoi().get(i)).name+";";
	        				}
	        				Toast.makeText(WdmapActivity.this, strInfo, 1).show();
	        			}
	        		}

	        		@Override
	        		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
	        				int iError) {
	        		
	        		}

	        		/*
	        		 * 地理编码结果：定位到邮件地址并查询附近的自提点
	        		 * @param res 地址信息结果
	        		 * @param error 错误号，0表示成功
	        		 */
	        		@Override
	        		public void onGetAddrResult(MKAddrInfo res, int error) {
	        			
	        			// On error only the code is shown; IntMap, Mod and the buttons keep their
	        			// earlier values.
	        			if ( error != 0 ) {
                            String str = String.format("错误号：%d", error);
                            Toast.makeText(WdmapActivity.this, str, Toast.LENGTH_LONG).show();
	        			}else{ 
	        				// A point counts as missing only when both latitude and longitude are
	        				// at or below zero, e.g. (0,0); a negative value in just one of them
	        				// still counts as found.
	        				if ((res.geoPt.getLatitudeE6() <= 0) && (res.geoPt.getLongitudeE6() <= 0) ) {
	        					IntMap  = false;
	        				}else{
	        					IntMap  = true;
	        				}
                            // Switches back to mail-address mode.
                            ModFlg   = false;
                            title_view.setText("邮件地址");
	        				
                            mMapView.getController().animateTo(res.geoPt);
                            
                            String strInfo = String.format("纬度：%f 经度：%f\r\n",res.geoPt.getLatitudeE6()/1e6, res.geoPt.getLongitudeE6()/1e6);
                            Toast.makeText(WdmapActivity.this, strInfo, 1).show();
                            // Converted from microdegrees, e.g. a longitude of 116404000 gives
                            // 116.404.
                            mJd   = String.valueOf(res.geoPt.getLongitudeE6() / 1E6);
                            mWd   = String.valueOf(res.geoPt.getLatitudeE6() / 1E6);
                            // A fresh MKAddrInfo holding only the point and address text is kept
                            // for doReturnMethod, which places the address marker from it.
                            mk_res = new MKAddrInfo();
                            mk_res.geoPt = res.geoPt;
                            mk_res.strAddr = res.strAddr;
                            
                            // Both buttons stay disabled until doReturnMethod, which re-enables
                            // them on each of its paths, so a second query cannot start while one
                            // is pending.
                            button_mygps.setEnabled(false);
                            button_zqwd.setEnabled(false);
                            Mod   = 1;
                            // Mod is set to 1 first because doTimeMethod and doReturnMethod act
                            // only when it is 1.
                            showDialog(mResources.getString(R.string.sys_process_title),
                            		mResources.getString(R.string.sys_loginning));                   
					}
				
	        		}

	        		@Override
	        		public void onGetTransitRouteResult(MKTransitRouteResult result,
	        				int iError) {
	        			
	        		}

	        		@Override
	        		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
	        				int iError) {
	        			
	        		}
                    
	        });
    
             
			
        	back_view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Returns the starting intent with RESULT_CANCELED.
					setResult(RESULT_CANCELED,getIntent());
					finish();
				}
			});
            mBtnGeoCode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
	        		 // Forwards the mail details with the current mJd and mWd as V_JD and V_WD;
	        		 // these are null if no point has been set yet.
	        		 Intent intent = new Intent();
	         	     Bundle extras = new Bundle();
					 extras.putString("N_YJLSH", yjlsh);
					 extras.putString("V_YJHM", yjhm);
					 extras.putString("C_TDJH", tdjh);
					 extras.putString("V_YHID", uid);//用户ID	
					 
					 extras.putString("V_SJHM", sjhm);
					 extras.putString("V_KHXM", khxm);
					 extras.putString("V_SJDZ", sjdz);
					 
					 extras.putString("C_XTBZ", xtbz);						
					 extras.putString("C_YJLX", yjlx);	
					 extras.putString("V_XZQH", xzqh);	
					 extras.putString("V_JD", mJd);//检索地址经纬度
					 extras.putString("V_WD", mWd);
					 extras.putString("V_ZZQBZ", zzqbz);//自取标致
					 
					 intent.setClass(WdmapActivity.this, TjcxActivity.class);
					 intent.putExtras(extras);
					 // Request code 10; onActivityResult reacts to a result code of 10.
					 startActivityForResult(intent, 10); 
                }
            });
            
            button_zqwd.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                		// Geocodes the recipient address again within its city; the answer arrives
                		// in onGetAddrResult, which switches back to mail-address mode.
                		mSearch.geocode(sjdz,csmc);
                	
    			}
            });
            
            button_mygps.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	// IntMap is true only after onGetAddrResult, which also sets mk_res, so
                	// doReturnMethod has an address point whenever this button sets Mod.
                	if ( IntMap   == false ){
                		Toast.makeText(WdmapActivity.this, "网络不稳定，请稍后再试。", 1).show();
                	}else if (locData.latitude > 0 || locData.longitude > 0 ){
        				// Reached once latitude or longitude is positive.
        				ModFlg = true;
        				title_view.setText("我附近的自提点");
        				myLocationOverlay.setData(locData);
	        			mMapView.refresh();
	        			// Degrees are scaled to microdegrees for GeoPoint, e.g. 39.915 gives
	        			// 39915000, and the cast drops any fraction.
	        			mMapController.animateTo(new GeoPoint((int)(locData.latitude * 1e6),(int)(locData.longitude * 1e6)),mHandler.obtainMessage(1));
	        			String strInfo = String.format("纬度：%f 经度：%f\r\n",locData.latitude, locData.longitude);
	        			Toast.makeText(WdmapActivity.this, strInfo, 1).show();
	        			
	        			// Here mJd and mWd hold the fix's degree values directly, not values
	        			// converted from microdegrees as after geocoding.
	        			mJd    = String.valueOf(locData.longitude);
                        mWd   = String.valueOf(locData.latitude);
                        
                        button_mygps.setEnabled(false);
                        button_zqwd.setEnabled(false);
                        Mod   = 1;
                        showDialog(mResources.getString(R.string.sys_process_title),
                        		mResources.getString(R.string.sys_loginning));
	        			
                	}else{
                		Toast.makeText(WdmapActivity.this, "尚未定位GPS信息，请稍后再试。", 1).show();
                	}
				}
            });
	        
	        
            
	    }
	 
	 private void initMapView() {
         mMapView.setLongClickable(true);
	 }
		/**
		 * Rebuilds the markers after a 610208 request: it removes the tapped popup view and all
		 * items, adds the mail-address marker, then on reply code 0000 adds one marker per COOL
		 * row, and on any other code shows HV_ERR. Every path with Mod at 1 re-enables both
		 * buttons.
		 */
		protected void doReturnMethod() {
			if ( Mod == 1 ) {
			    if(OverlayTest.mTapView!=null)
				   mMapView.removeView(OverlayTest.mTapView);//删除此视图View
				mGeoList.clear();
				ov.removeAll();
				mMapView.refresh(); 
				
				// The mail-address marker comes from mk_res even in my-position mode, and is
				// always the first item in mGeoList.
				OverlayItem overlay = new OverlayItem(new GeoPoint(mk_res.geoPt.getLatitudeE6(),mk_res.geoPt.getLongitudeE6()), "yjdz", "yjdz");
			    overlay.setMarker(getResources().getDrawable(R.drawable.map_marker2));
				mGeoList.add(overlay);
				// With no reply, only the address marker is drawn.
				if ( rest == null ){
					ov.addItem(mGeoList);
					mMapView.refresh();
					button_mygps.setEnabled(true);
					button_zqwd.setEnabled(true);
					return;
				}
				String ydm = rest.GetValue("HV_YDM");
				Log.d("WdmapActivity", "ydm=["+ydm+"]"+"fhm="+rest.GetValue("V_FHM"));
				// 0000 marks success; a first COOL cell of 00 is taken as no pickup points, and
				// only the buttons are re-enabled.
				if ( ydm.equals("0000")){
					if ( rest.GetValue("COOL",0,0).equals("00") ) {
					     button_mygps.setEnabled(true);
					     button_zqwd.setEnabled(true);
					}else{
						for (int i = 0; i < rest.GetCollectRow("COOL"); i++) {
							// Column 2 holds longitude and column 3 latitude in degrees, scaled to
							// microdegrees, e.g. "113.5" gives 113500000; GeoPoint takes latitude
							// first.
							int lon = (int) (Double.valueOf(rest.GetValue("COOL",i,2)) * 1E6);// 经度
							int lat = (int) (Double.valueOf(rest.GetValue("COOL",i,3)) * 1E6);// 纬度				
							 
					         // Item titles run item0, item1 and so on by row index.
					         overlay = new OverlayItem(new GeoPoint(lat,lon), "item"+i, "item"+i);
					         overlay.setMarker(getResources().getDrawable(R.drawable.map_marker3));
						     mGeoList.add(overlay);
				         }
					     // The list is handed to ov only when ov holds fewer items than mGeoList.
					     if ( ov.size() < mGeoList.size() ){
					         ov.addItem(mGeoList);
					     }
						ov.onTap(zqwdxh);
						mMapView.refresh(); 
					     button_mygps.setEnabled(true);
					     button_zqwd.setEnabled(true);
					}
				}else{
					// On a failure code the address marker alone is drawn and HV_ERR is shown in a
					// MessageDialog with argument 3.
					if ( ov.size() < mGeoList.size() ){
						ov.addItem(mGeoList);
					}
					ov.onTap(zqwdxh);
					mMapView.refresh(); 
				     button_mygps.setEnabled(true);
				     button_zqwd.setEnabled(true);
					
					String errMsg = rest.GetValue("HV_ERR");
					MessageDialog msd = new MessageDialog(this);
					msd.Show(errMsg, 3);
				}
			}
		}

		/**
		 * Sends the query point as longitude#|latitude#|user id#|0 under code 610208, e.g. mJd
		 * 116.4, mWd 39.9 and uid u1 give 116.4#|39.9#|u1#|0; a failed send leaves rest null, so
		 * doReturnMethod draws only the address marker.
		 */
		protected void doTimeMethod() {
			if ( Mod == 1 ){
				String mV_DATA = mJd+"#|"+mWd+"#|"+uid+"#|0" ;
			    rest = UipsysClient.getClient(this).sendData("610208", mV_DATA);
				if ( rest == null ){
					Log.d("WdmapActivity", "sendData fail.");
				}
			}
		}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: any child finishing with 10 makes this activity finish
		// with 10 as well, passing the starting intent back.
		if (10 == resultCode) {
			setResult(10,getIntent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
     
    /**
     * Static nested listener holding the activity explicitly; on each fix it reads and writes the
     * activity's IntGps, locData, mJd, mWd and mSearch.
     */
    public static class MyLocationListenner implements BDLocationListener {
        final WdmapActivity activity;  
        public MyLocationListenner(WdmapActivity act) {  
        this.activity = act;
        } 
         
        
        @Override
        public void onReceivePoi(BDLocation poiLocation) {}
        
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped without touching any state.
			if (location == null)
				return ;
			// 首次定位成功时对收件地址做地理编码
			if ( activity.IntGps  == false ){
				activity.IntGps  = true;
			    activity.mSearch.geocode(WdmapActivity.sjdz,WdmapActivity.csmc);
			}
			// Once locData holds a positive latitude or longitude, later fixes update it and
			// copy the new values into mJd and mWd.
			if ( activity.locData.latitude > 0.0 || activity.locData.longitude > 0.0 ){
			    activity.locData.latitude = location.getLatitude();
			    activity.locData.longitude = location.getLongitude();
			    activity.locData.accuracy = location.getRadius();
			    activity.locData.direction = location.getDerect();
				activity.mJd    = String.valueOf(activity.locData.longitude);
                activity.mWd   = String.valueOf(activity.locData.latitude);
			}else{
			    // Before the first positive fix only locData changes, so mJd and mWd keep the
			    // geocoded address point.
			    activity.locData.latitude = location.getLatitude();
			    activity.locData.longitude = location.getLongitude();
    			activity.locData.accuracy = location.getRadius();
    			activity.locData.direction = location.getDerect();
			}
		}
    }
    
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // Group 0, item id 2, order 1; onOptionsItemSelected matches on id 2.
		 menu.add(0,2,1, "手机绑定").setIcon(android.R.drawable.ic_menu_compass);
		 return true;
	 }
  
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	      // Item 2 opens SjbdActivity with the user id; the method returns false for every item.
	      switch(item.getItemId()) {
	        case 2:{//手机绑定
	          	Log.d("Yztdplug", "弹出菜单");
	        	Intent intent = new Intent();
	        	Bundle bundle = new Bundle();
		       	bundle.putString("V_YHID", uid);//用户ID
	    	  	intent.setClass(this, SjbdActivity.class);
	    	  	intent.putExtras(bundle);
	    	  	startActivity(intent);
			    break;
	        }
	        default:
	           break;
	      }
	      return false;
	  }
 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED and finishes like the left title button, then still passes the
		// key on to the superclass.
		if( keyCode ==  KeyEvent.KEYCODE_BACK ){
        	setResult(RESULT_CANCELED,getIntent());
		    finish();
               
	     }
	   	return super.onKeyDown(keyCode, event);
	 }
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		
		}
	}; 
	
    /**
     * Asks the location client for an immediate fix outside the 5000 ms schedule; the result
     * reaches myListener like any other.
     */
    public void testUpdateClick() {
    	//手动定位
         mLocClient.requestLocation();  
    }
    
	@Override
	protected void onPause() {
         // Map view pause and resume are forwarded so the map follows the activity lifecycle.
         mMapView.onPause();
         super.onPause();
	}

	@Override
	protected void onResume() {
         mMapView.onResume();
         super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map and manager are destroyed, and mBMapManager
		// is nulled after its destroy.
		if ( mLocClient   != null ){
			mLocClient.stop();
		}
         mMapView.destroy();
         if (mBMapManager != null) {        	 
             mBMapManager.destroy();
             mBMapManager = null;
         }
         super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);
         // The map view's own state is saved and restored alongside the activity's.
         mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         mMapView.onSaveInstanceState(outState);
	}
}
