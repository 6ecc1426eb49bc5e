/*
 * Marker overlay for the pickup-point map: tapping a marker shows a text popup just above it, and
 * tapping that popup checks whether the point may be chosen and, if so, opens WdxqActivity with
 * the parcel and point details. Marker 0 is the recipient position; marker n stands for row n-1 of
 * the "COOL" table in WdmapActivity.rest. The popup view is static, so one popup is shared by all
 * instances, and the tapped index is kept in WdmapActivity.zqwdxh for the click handler to read.
 */
package com.welvotec.yztdplug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welvotec.yztdplug.ui.MessageDialog;

import java.util.ArrayList;
import java.util.List;

class OverlayTest extends ItemizedOverlay {
	
	public List mGeoList = new ArrayList();
	static TextView mTapView = null;
	static PopupOverlay pop = null;
	Context mContext = null;
	Toast mToast = null;
	
	/** 
	 * 用给定的Drawable和MapView构造一个ItemizedOverlay
	 * @param defaultMarker Marker资源
	 * @param mapView 地图View
	 */
	public OverlayTest(Drawable defaultMarker, Context context, MapView mapView) {
		super(defaultMarker, mapView);
		mContext = context;
	}

	@Override
	protected boolean onTap(int index) {
		Log.d("Yztdplug","item onTap: "+index);
		Log.d("Yztdplug","ZoomLevel="+mMapView.getZoomLevel());
		
		// Removes the previous popup before a new one is built, so at most one stays on the map.
		mMapView.removeView(mTapView);
		mMapView.refresh();
		
		mTapView = new TextView(mContext);
		if(index==0)
			mTapView.setText("收件人地址位置");
		else
			mTapView.setText(WdmapActivity.rest.GetValue("COOL", index-1, 1));
		mTapView.setTextColor(mContext.getResources().getColor(R.color.selected));
		mTapView.setTextSize(20);
		mTapView.setGravity(Gravity.CENTER);
		mTapView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.wdmap_pop));
		
		// 弹出框在网点上方的纬度偏移，随缩放级别变化
		int lvl = (int)Math.pow(2,(mMapView.getZoomLevel()-19)*(-1));
		lvl = lvl*250;
		Log.d("Yztdplug","lvl="+lvl);
		
		if(getItem(index)!=null){
			GeoPoint wdpoint = getItem(index).getPoint();
			GeoPoint pt = new GeoPoint(lvl+wdpoint.getLatitudeE6(),wdpoint.getLongitudeE6());
			// UNSPECIFIED specs give the popup's natural size, which then becomes its fixed layout
			// width and height.
			int w = View.MeasureSpec.makeMeasureSpec(0, 
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, 
					View.MeasureSpec.UNSPECIFIED);
			mTapView.measure(w, h);
			int popH = mTapView.getMeasuredHeight();
			int popW = mTapView.getMeasuredWidth();
			MapView.LayoutParams layoutParam1=new MapView.LayoutParams(
					popW, popH, 
			        pt,
			        81);
			mMapView.addView(mTapView,layoutParam1);
			// The click listener below reads the tapped index from here, not from a captured
			// variable.
			WdmapActivity.zqwdxh = index;
			
			mTapView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Log.d("Yztdplug","点到我了哦！zqwdxh="+WdmapActivity.zqwdxh
							+",xzqh="+WdmapActivity.rest.GetValue("COOL", WdmapActivity.zqwdxh-1, 9)
							+",wdmc="+WdmapActivity.rest.GetValue("COOL", WdmapActivity.zqwdxh-1, 1));
					// The recipient marker at index 0 can't be picked; for the others, i is the
					// row in COOL.
					if(WdmapActivity.zqwdxh!=0){
						int i = WdmapActivity.zqwdxh-1;
						// When xtbz is "0", or "1" with yjlx "-1", column 9 must be non-empty and
						// share its first four characters with xzqh, so both strings need at least
						// four characters; otherwise, under xtbz "1", column 10 must equal tdjh.
						if(WdmapActivity.xtbz.equals("0")){
							if (WdmapActivity.rest.GetValue("COOL", i, 9).equals("")||
									WdmapActivity.xzqh.equals("")) {
								new MessageDialog(mContext).Show("友情提示：请选择同城的自提服务点，"
										+ "非同城暂时无法受理，谢谢合作。",3);
								return;
							}
							if(!WdmapActivity.rest.GetValue("COOL", i, 9).substring(0,4).equals(WdmapActivity.xzqh.substring(0,4))){
								new MessageDialog(mContext).Show("友情提示：请选择同城的自提服务点，"
										+ "非同城暂时无法受理，谢谢合作。",3);
								return;
							}
						}else if(WdmapActivity.xtbz.equals("1")){
							if(WdmapActivity.yjlx.equals("-1")){
								if (WdmapActivity.rest.GetValue("COOL", i, 9).equals("")
										||WdmapActivity.xzqh.equals("")) {
									new MessageDialog(mContext).Show("友情提示：请选择同城的自提服务点，"
											+ "非同城暂时无法受理，谢谢合作。",3);
									return;
								}
								if(!WdmapActivity.rest.GetValue("COOL", i, 9).substring(0,4).equals(WdmapActivity.xzqh.substring(0,4))){
									new MessageDialog(mContext).Show("友情提示：请选择同城的自提服务点，"
											+ "非同城暂时无法受理，谢谢合作。",3);
									return;
								}
							}else{
								
								if(!WdmapActivity.rest.GetValue("COOL", i, 10).equals(WdmapActivity.tdjh)){
									new MessageDialog(mContext).Show("友情提示：该邮件已经到局准备投递，"
											+ "您只能选择同局自提服务点，谢谢合作。",3);
									return;
								}
							}
						}
						Intent intent = new Intent();
						Bundle param = new Bundle();
						
						param.putString("N_YJLSH", WdmapActivity.yjlsh);// 内部邮件流水号
						param.putString("V_YJHM", WdmapActivity.yjhm);// 邮件号码
						param.putString("C_TDJH", WdmapActivity.tdjh);// 投递局号
						param.putString("V_YHID", WdmapActivity.uid);// 用户ID
						param.putString("V_SJHM", WdmapActivity.sjhm);
						param.putString("V_KHXM", WdmapActivity.khxm);
						param.putString("V_SJDZ", WdmapActivity.sjdz);
						param.putString("V_ZZQBZ", WdmapActivity.zzqbz);
						
						/*网点类型为4时C_LX取3，否则取2*/
						if (WdmapActivity.rest.GetValue("COOL", i, 6).equals("4")) {
							param.putString("C_LX", "3");
						}else {
							param.putString("C_LX", "2");
						}
						
						if(WdmapActivity.rest.GetValue("COOL", i, 6).equals("3")){
							param.putString("C_WDLX", "社会网点");//网点类型
						}else{
							param.putString("C_WDLX", "邮政网点");//网点类型
						}
						param.putString("V_ZQWDJGBH", WdmapActivity.rest.GetValue("COOL", i, 0));// 自取网点机构编号
						param.putString("V_WDMC", WdmapActivity.rest.GetValue("COOL", i, 1));// 网点名称
						param.putString("V_LXDH", WdmapActivity.rest.GetValue("COOL", i, 5));// 联系电话
						param.putString("V_WDDZ", WdmapActivity.rest.GetValue("COOL", i, 4));// 网点地址
						param.putString("V_YYSJ", WdmapActivity.rest.GetValue("COOL", i, 8));// 营业时间
						// Request code 10 lets the hosting Activity recognise this result, and
						// mContext must be an Activity for the cast below.
						intent.setClass(mContext, WdxqActivity.class);
						intent.putExtras(param);
						((Activity)mContext).startActivityForResult(intent, 10);
					}		
				}});
		}
		return true;
	}
	
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView){
	    //点击地图时移除已弹出的网点名称
		if(mTapView!=null){
			// A tap anywhere on the map removes a shown popup; the result of super.onTap is
			// ignored and false is always returned.
			mMapView.removeView(mTapView);
			mMapView.refresh();
		}
	    super.onTap(pt,mapView);
		return false;
	}
}
