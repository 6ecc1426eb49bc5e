/*
 * Shows one office on a map, using the coordinates, name, address, type name and type code passed
 * in the launching intent. onCreate starts the app's MapService and inflates the layout. initViews
 * then sets up the title bar, keeps the MapView and calls showOfficeMarker, which adds a text
 * bubble and a marker at the point and centres the map there. The map view and the service are
 * paused, resumed and destroyed along with the activity, and two buttons zoom in and out.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextHelper;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.POApp;
import com.evtemex.tordarel.app.map.MapService;
import com.talvilix.tordarel.android.R;

public class QOfficeMapUI extends BaseActivity {
	private MapView mapView;
	/**
	 * Taken from POApp in onCreate; this screen calls init, pause and resume on it.
	 */
	private MapService pageTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		POApp app = (POApp) getApplication();
		this.pageTracker = app.getMapService();
		// init runs before setContentView, so the service is set up before the layout holding the
		// MapView is inflated.
		this.pageTracker.init();

		setContentView(R.layout.postoffice_details_map);
		// Binds the @OnClick methods below to views of the layout just set, so it has to follow
		// setContentView.
		ViewInjector.inject(this);

		initViews();
	}

	/**
	 * Each of the three text fields is filled with its trimmed value only when that value is
	 * non-empty; a null or empty value leaves the field as the layout defines it. The bubble is
	 * added as a child of mapView anchored at geoPoint, so it moves with the map.
	 */
	private void addMarkerView(MapView mapView, String officeName, String btype, String address, GeoPoint geoPoint) {
		View vmark = getLayoutInflater().inflate(R.layout.postoffice_details_map_markertitle, null);
		TextView tv = null;
		String content = null;
		if(!TextUtils.isEmpty(officeName)){
			content = officeName.trim();
			tv = (TextView) vmark.findViewById(R.id.postoffice_query_result_map_markertitle_officename);
			tv.setText(content);
		}
		if(!TextUtils.isEmpty(btype)){
			content = btype.trim();
			tv = (TextView) vmark.findViewById(R.id.postoffice_query_result_map_markertitle_btype);
			tv.setText(content);
		}
		if(!TextUtils.isEmpty(address)){
			content = address.trim();
			tv = (TextView) vmark.findViewById(R.id.postoffice_query_result_map_markertitle_address);
			tv.setText(content);
		}
		// 81：底部居中对齐
		mapView.addView(vmark, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint,
				81));
	}

	private void initViews() {
		// 1、初始化标题栏
		TextHelper.setText(this, R.id.modules_titlebar_title, R.string.postoffice_query_details_map_title);

		// 2、初始化标题栏按钮
		ViewHelper.show(this, R.id.modules_titlebar_button_left);

		// 3、初始化地图
		initMapView();

		// 4、显示标记点
		showOfficeMarker();
	}

	private void initMapView() {
		// 1、显示地图
		this.mapView = (MapView) findViewById(R.id.postoffice_query_map_mapview);
		this.mapView.setBuiltInZoomControls(false); // 设置百度自带的放大缩小效果为隐藏
	}

	private void showOfficeMarker() {
		Intent intent = getIntent();
		// Missing extras fall back to -1, which the scaling below turns into -1000000.
		double latitude = intent.getDoubleExtra("latitude", -1);
		double longitude = intent.getDoubleExtra("longitude", -1);
		AppLog.log(tag, "latitude[" + latitude + "], longitude[" + longitude + "]");

		String officeName = intent.getStringExtra("officeName");
		String officeAddr = intent.getStringExtra("officeAddress");
		String officeTypeName = intent.getStringExtra("officeTypeName");
		String officeType = intent.getStringExtra("officeType");
		AppLog.log(tag, "OfficeName[" + officeName + "], officeAddr[" + officeAddr + "], officeTypeName[" + officeTypeName + "]");

		// 经纬度均放大1000000倍，为百度地图使用经纬度
		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		// 显示浮窗
		addMarkerView(mapView, officeName, officeTypeName, officeAddr, point);

		// 加载图片
		Drawable defaultMarker = getResources().getDrawable(R.drawable.map_marker);
		Drawable marker2 = getResources().getDrawable(R.drawable.map_marker2);
		Drawable marker3 = getResources().getDrawable(R.drawable.map_marker3);
		Drawable marker4 = getResources().getDrawable(R.drawable.map_marker4);

		// defaultMarker is given to the overlay and is also set explicitly on the item for type
		// "01".
		MarkerOverlay markerOverlay = new MarkerOverlay(this, defaultMarker, mapView);

		// 根据类型显示不同图标
		OverlayItem markerOfficeItem = new OverlayItem(point, officeName, officeTypeName);
		// Putting the literal first lets a null officeType skip every branch without throwing; a
		// type outside "01" to "04" gets no marker of its own on the item.
		if ("01".equals(officeType)) { // 01
			markerOfficeItem.setMarker(defaultMarker);
		} else if ("02".equals(officeType)) { // 02
			markerOfficeItem.setMarker(marker2);
		} else if ("03".equals(officeType)) { // 03
			markerOfficeItem.setMarker(marker3);
		} else if ("04".equals(officeType)) { // 04
			markerOfficeItem.setMarker(marker4);
		}
		markerOverlay.addItem(markerOfficeItem);

		// Clearing first leaves this overlay as the only one on the map; refresh then redraws it.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(markerOverlay);
		mapView.refresh();

		// 聚焦到当前位置
		MapController mapController = mapView.getController();
		mapController.setCenter(point);
		// The zoom buttons below adjust the view starting from this fixed level 16.
		mapController.setZoom(16);
	}

	// /////////////////////////////////////////////////////////////////
	// //////////////////// Events
	// /////////////////////////////////////////////////////////////////

	@OnClick(R.id.modules_titlebar_button_left)
	// 返回键监听
	public void onClickGoback(View v) {
		finish();
	}

	@OnClick(R.id.postoffice_query_map_zoombutton1)
	public void onClickMapZoomBtn1(View v) {
		if (mapView != null) {
			mapView.getController().zoomIn();
		}
	}

	@OnClick(R.id.postoffice_query_map_zoombutton2)
	public void onClickMapZoomBtn2(View v) {
		if (mapView != null) {
			mapView.getController().zoomOut();
		}
	}

	// /////////////////////////////////////////////////////////////////
	// //////////////////// Framework Overrides
	// /////////////////////////////////////////////////////////////////

	@Override
	protected void onDestroy() {
		if (mapView != null) {
			mapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map is paused first, then the service, both before the superclass; onResume keeps
		// the same order.
		mapView.onPause();
		pageTracker.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		pageTracker.resume();
		super.onResume();
	}
}
