/*
 * Map overlay that shows a single marker: the constructor wraps point pt and title wdmc in one
 * OverlayItem, keeps it in mGeoList and passes it to addItem, drawing it with the default marker
 * on the given MapView.
 */
package com.welvotec.yztdplug;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

class OverItemT extends ItemizedOverlay {
	
	private List mGeoList = new ArrayList();

	/** 
	 * 用给定的Drawable和MapView构造一个ItemizedOverlay
	 * @param defaultMarker Marker资源
	 * @param mapview 地图View
	 */
	public OverItemT(Drawable defaultMarker, Context context, GeoPoint pt, String wdmc, MapView mapview) {
		super(defaultMarker, mapview);
	    mGeoList.add(new OverlayItem(pt, wdmc, null));
	    /**
	     * 将mGeoList中的GeoPoint数据添加到显示层
	     */
	    for(int i=0;i<mGeoList.size();i++){
	    	addItem((OverlayItem)mGeoList.get(i));
	    }
	}

}
