/*
 * Shows post offices near the user on a map. onCreate starts the map service before inflating the
 * layout, then initTitleBar and initMapView set up the map, a hidden marker popup and the action
 * buttons, and start the location client with a 60-second timeout. onLocated, given a fix, cancels
 * the timeout, stops the client, draws the location overlay and calls startQuery, which sends a
 * nearby request built from that location, the type filter bits and selectedRange. showOffices
 * redraws the overlays with one marker per office, showOfficeMarker places the popup over a point,
 * and openOfficeDetail opens PostOfficeDetailsUI for the selected office. Dialog ids 102, 103 and
 * 104 are the progress, range and type-filter dialogs, built in onCreateDialog and refreshed in
 * onPrepareDialog.
 */
package com.evtemex.tordarel.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.ViewTexts;
import com.evtemex.android.lib.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.POApp;
import com.evtemex.tordarel.app.map.MapService;
import com.evtemex.tordarel.app.model.OfficeTypes;
import com.evtemex.tordarel.app.model.PostOffice;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;
import com.evtemex.tordarel.app.service.RequestFactory;
import com.evtemex.tordarel.app.widget.CustomDialog;
import com.evtemex.tordarel.app.widget.ProgressDialog2;
import com.evtemex.tordarel.app.widget.ProgressDialogBuilder;
import com.evtemex.tordarel.app.widget.ToastUtil;
import com.talvilix.tordarel.android.R;

import java.util.List;

/**
 * 地图查询结果.
 * 
 */
public class QOfficeMapResultUI extends BaseActivity {

    // 地图应用管理器系统，需要配合地图控件使用。
    private MapService mapService;

    // 地图控件.
    private MapView mapView;

    // 图标上方显示文本.
    private View markerView;

    // 加载进度条文本.
    private String loadingText;

    // 中心位置.
    private GeoPoint center = null;

    // 缩放级别.
    private int zoomLevel = 14;

    /**
     * Passed unchanged to createNearbyRequest; nothing in this class assigns it again.
     */
    private int searchType = 0;

    /**
     * Created lazily on the first startLocating call and reused afterwards; onDestroy stops it and
     * unregisters the listener.
     */
    LocationClient locationClient;

    /** 选择的搜索范围. */
    int selectedRange = 2;

    /** 当前检索使用的搜索范围. */
    int appliedRange = 0;

    /** 记录当前选择的查询业务过滤条件. */
    final boolean[] typeFilter = { true, true, true, true };

    /** 业务过滤条件草稿. */
    boolean[] typeFilterDraft = { true, true, true, true };

    /**
     * 选择的邮局.
     */
    PostOffice selectedOffice;

    /**
     * Non-null once showLocation has drawn a fix. startLocating then only recenters instead of
     * locating again, and startQuery uses it as the search origin.
     */
    private MyLocationOverlay myLocationOverlay;

    /**
     * Holds the client of the latest nearby query; each startQuery replaces it.
     */
    ServiceClient request;

    /**
     * Bound to this activity at construction and shared by every nearby query sent from
     * startQuery.
     */
    private ResponseCallback queryCallback = new MapResponseListener(QOfficeMapResultUI.this);

    // ========== 百度基本定位开始 =========

    private Handler timeoutHandler = new Handler();

    /**
     * Posted 60 seconds after locating starts in initMapView and removed in onLocated, so it only
     * runs when no fix arrived in time.
     */
    private Runnable timeoutTask = new LocationTimeoutTask(QOfficeMapResultUI.this);

    /**
     * Registered with the location client only when the client is first created, which avoids
     * duplicate registration on later startLocating calls.
     */
    private BDLocationListener locationListener = new LocationReceiver(QOfficeMapResultUI.this);

    // ========== 百度基本定位结束 =========

    /**
     * 定位到已知位置的地图.
     * 
     * @param latitude
     *            纬度.
     * @param longitude
     *            经度.
     */
    private void moveToLatLng(final double latitude, final double longitude) {
        // Converts degrees to the integer micro-degrees GeoPoint uses. For example, 39.915 becomes
        // 39915000; the cast truncates toward zero, so any fraction below one micro-degree is
        // dropped.
        final int latE6 = (int) (latitude * 1E6);
        final int lonE6 = (int) (longitude * 1E6);
        this.center = new GeoPoint(latE6, lonE6);

        // The point is kept in center, and animateToPoint also reapplies the saved zoomLevel.
        animateToPoint(this.center);
    }

    /**
     * Each of the five range rows gets a listener that holds this activity, the whole dialog view
     * and that row's icon; onCreateDialog labels these rows 2 to 6 km.
     */
    private void bindViaItems(View dialogView) {
        final View one = dialogView.findViewById(R.id.postoffice_query_map_setvia_one);
        final ImageView one_icon = (ImageView) one.findViewById(R.id.postoffice_query_map_setvia_one_icon);

        final View two = dialogView.findViewById(R.id.postoffice_query_map_setvia_two);
        final ImageView two_icon = (ImageView) two.findViewById(R.id.postoffice_query_map_setvia_two_icon);

        final View three = dialogView.findViewById(R.id.postoffice_query_map_setvia_three);
        final ImageView three_icon = (ImageView) three.findViewById(R.id.postoffice_query_map_setvia_three_icon);

        final View four = dialogView.findViewById(R.id.postoffice_query_map_setvia_four);
        final ImageView four_icon = (ImageView) four.findViewById(R.id.postoffice_query_map_setvia_four_icon);

        final View five = dialogView.findViewById(R.id.postoffice_query_map_setvia_five);
        final ImageView five_icon = (ImageView) five.findViewById(R.id.postoffice_query_map_setvia_five_icon);

        one.setOnClickListener(new ViaOneClickListener(QOfficeMapResultUI.this, dialogView, one_icon));
        two.setOnClickListener(new ViaTwoClickListener(QOfficeMapResultUI.this, dialogView, two_icon));
        three.setOnClickListener(new ViaThreeClickListener(QOfficeMapResultUI.this, dialogView, three_icon));
        four.setOnClickListener(new ViaFourClickListener(QOfficeMapResultUI.this, dialogView, four_icon));
        five.setOnClickListener(new ViaFiveClickListener(QOfficeMapResultUI.this, dialogView, five_icon));
    }

    /**
     * Does nothing without a map view; a null point skips the pan but still applies zoomLevel.
     */
    private void animateToPoint(final GeoPoint point) {
        if (this.mapView != null) {
            final MapController mapController = this.mapView.getController();
            if (point != null) {
                mapController.animateTo(point);
            }
            mapController.setZoom(this.zoomLevel);
        }
    }

    /**
     * Records the office for openOfficeDetail, fills the popup text, then moves the single shared
     * markerView onto the point, anchored bottom-centre so it sits above the point.
     */
    void showOfficeMarker(final PostOffice office, final GeoPoint point) {
        this.selectedOffice = office;
        setMarkerText(this.selectedOffice.officeName, OfficeTypes
                .getName(this.selectedOffice.officeType), this.selectedOffice.address);
        
		final MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		
		mapView.updateViewLayout(markerView, params);
		markerView.setVisibility(View.VISIBLE);
    }
    
    /**
     * hideMarker passes nulls here, which leaves the three text views empty.
     */
    private void setMarkerText(final String officeName,final String type,
            final String address) {
        final TextView officeNameView = (TextView) markerView.findViewById(
        		R.id.postoffice_query_result_map_markertitle_officename);
        officeNameView.setText(officeName);

        final TextView typeView = (TextView) markerView.findViewById(
        		R.id.postoffice_query_result_map_markertitle_btype);
        typeView.setText(type);

        final TextView addressView = (TextView) markerView.findViewById(
        		R.id.postoffice_query_result_map_markertitle_address);
        addressView.setText(address);
    }

    /**
     * 复制业务类型勾选情况.
     * 
     * @param dest
     *            复制到此.
     * @param source
     *            从这里拷贝.
     */
    private void copyTypeFlags(final boolean[] dest, final boolean[] source) {
        // On a null array or a length mismatch, dest is left unchanged; only the mismatch is
        // logged.
        if (dest == null || source == null) {
            return;
        }

        if (dest.length != source.length) {
            AppLog.error(logTag, "两个数组长度不一致.");
            return;
        }

        // 覆盖全部的选择结果.
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
    }

    /**
     * 把业务过滤的勾选情况转换为状态位.
     * 
     * @return 每个业务类型一位，勾选为'1'，否则为'0'.
     */
    private char[] toBitString(final boolean[] filter) {
        // One char per flag in index order. For example, {true, false, true, true} becomes "1011".
        final char[] bitString = new char[filter.length];
        for (int i = 0; i < filter.length; i++) {
            bitString[i] = filter[i] ? '1' : '0';
        }
        return bitString;
    }

    /**
     * 找到当前位置后调用这个方法来更新视图.
     * 
     * @param latitude
     *            纬度.
     * @param longitude
     *            经度.
     */
    final void onLocated(final double latitude, final double longitude) {
        // The timeout is removed first so it cannot fire after a fix. The client is stopped to end
        // its 5-second periodic scans. showLocation must run before startQuery because startQuery
        // reads the overlay that showLocation creates.
        timeoutHandler.removeCallbacks(this.timeoutTask);
        // 停掉定位源.
        this.locationClient.stop();
        showLocation(latitude, longitude);
        startQuery();
    }

    /**
     * Sets the same normal drawable on all five range icons so that no row appears selected.
     */
    final void resetViaIcons(final View dialogView) {
        final View one = dialogView.findViewById(R.id.postoffice_query_map_setvia_one);
        final ImageView one_icon = (ImageView) one.findViewById(R.id.postoffice_query_map_setvia_one_icon);
        one_icon.setImageResource(R.drawable.shuru_nor);

        final View two = dialogView.findViewById(R.id.postoffice_query_map_setvia_two);
        final ImageView two_icon = (ImageView) two.findViewById(R.id.postoffice_query_map_setvia_two_icon);
        two_icon.setImageResource(R.drawable.shuru_nor);

        final View three = dialogView.findViewById(R.id.postoffice_query_map_setvia_three);
        final ImageView three_icon = (ImageView) three.findViewById(R.id.postoffice_query_map_setvia_three_icon);
        three_icon.setImageResource(R.drawable.shuru_nor);

        final View four = dialogView.findViewById(R.id.postoffice_query_map_setvia_four);
        final ImageView four_icon = (ImageView) four.findViewById(R.id.postoffice_query_map_setvia_four_icon);
        four_icon.setImageResource(R.drawable.shuru_nor);

        final View five = dialogView.findViewById(R.id.postoffice_query_map_setvia_five);
        final ImageView five_icon = (ImageView) five.findViewById(R.id.postoffice_query_map_setvia_five_icon);
        five_icon.setImageResource(R.drawable.shuru_nor);
    }

    /**
     * 设置当前定位点.
     */
    private void showLocation(final double latitude, final double longitude) {
        // Each call creates and adds a new location overlay; older ones remain until showOffices
        // clears the overlay list.
        final StringBuilder bufferred = new StringBuilder();
        bufferred.append("定位结果返回").append(" Latitude[").append(latitude).append( "], Longitude[").append(longitude).append("]");
        AppLog.debug(logTag, bufferred.toString());
        myLocationOverlay = new MyLocationOverlay(mapView);
        final LocationData locationData = new LocationData();
        locationData.latitude = latitude;
        locationData.longitude = longitude;
        // The direction is fixed at 2.0 rather than taken from the fix.
        locationData.direction = 2.0f;
        myLocationOverlay.setData(locationData);
        mapView.getOverlays().add(myLocationOverlay);
        mapView.refresh();
        final MapController mapController = mapView.getController();
        mapController.setZoom(zoomLevel);
        // Uses the same micro-degree conversion as moveToLatLng, for example latitude 31.2 becomes
        // 31200000.
        final GeoPoint point = new GeoPoint((int)(locationData.latitude * 1E6), 
        	(int)(locationData.longitude * 1E6));
        mapController.animateTo(point);
    }

    /**
     * Map setup runs from here, so onCreate reaches initMapView only through initTitleBar, after
     * injection.
     */
    private void initTitleBar() {
        ViewTexts.setTextResource(this, R.id.modules_titlebar_title,
        		R.string.postoffice_query_nearby_button);
        ViewTexts.setTextResource(this, R.id.modules_titlebar_button_right,
        		R.string.postoffice_query_query_bycondition);
        // 显示标题栏左右按钮
        ViewVisibility.show(this, R.id.modules_titlebar_button_left);
        ViewVisibility.show(this, R.id.modules_titlebar_button_right);

        initMapView();
    }

    /**
     * 开始查询.
     */
    final void startQuery() {
        // The progress dialog is shown with the loading text before the location check; on the
        // no-location path it is dismissed again at once.
        AppLog.debug(logTag, "显示加载进度条.");
        this.loadingText = getString(R.string.modules_commons_tip_loading);
        showDialog(102);

        final String typeBits = new String(toBitString(this.typeFilter));

        // A null overlay means no fix has been shown yet, so no request is sent and a failure
        // toast appears instead.
        if (this.myLocationOverlay == null) {
            AppLog.warn(logTag, "无经纬度信息.");
            // 没有定位信息
            dismissDialog(102);
            ToastUtil.show(QOfficeMapResultUI.this,
                    R.string.postoffice_query_location_failed_tip);
            return;
        }
        // The search origin is the fix stored in the overlay by showLocation, not a new reading.
        final double latitude = this.myLocationOverlay.getMyLocation().latitude;
        final double longitude = this.myLocationOverlay.getMyLocation().longitude;
        
        // The filter travels as a bit string, for example "1111" when all four types are checked,
        // along with searchType and the currently selected range.
        final ServiceRequest serviceRequest = RequestFactory.createNearbyRequest(this.searchType,
                80, latitude, longitude, typeBits, this.selectedRange);

        // Each query creates a new client and stores it in request; queryCallback receives the
        // response.
        this.request = new ServiceClient(appContext, "http://app.postal-service.example:9999/ms/services");
        this.request.send(serviceRequest, this.queryCallback);
        
        // 记录当前查询使用的范围.
        this.appliedRange = this.selectedRange;
    }

    /**
     * 实例化地图对象.
     */
    private void initMapView() {

        // 定位地图对象
        this.mapView = (MapView) findViewById(R.id.postoffice_query_map_mapview);
        // 设置缩放控件可见性
        this.mapView.setBuiltInZoomControls(false);

        // Must follow the mapView assignment because initMarkerView adds the popup view to the
        // map.
        initMarkerView();

        // 设置显示操作视图.
        final View actionView = findViewById(R.id.postoffice_query_map_actionbar);
        actionView.setVisibility(View.VISIBLE);
        // 设置范围、定位我的位置
        final View setViaButton = actionView
                .findViewById(R.id.postoffice_query_map_action_setvia);
        setViaButton.setOnClickListener(new ViaActionClickListener(this));
        final View locButton = actionView
                .findViewById(R.id.postoffice_query_map_action_location);
        locButton.setOnClickListener(new LocateClickListener(this));

        // Called before the timeout is posted, so the 60-second window starts right after locating
        // begins.
        startLocating();

        AppLog.debug(logTag, "监视定位是否在指定的时间内完成.");
        // 60000 ms is 60 seconds; timeoutTask runs if onLocated has not removed it by then.
        this.timeoutHandler.postDelayed(this.timeoutTask, 60000);
    }

    /**
     * 开始定位.
     */
    final void startLocating() {
        // 开始定位
        AppLog.debug(logTag, "开始定位 ...");
        // If a fix is already known, it only recenters the map, with no dialog and no new location
        // request.
        if (myLocationOverlay != null) {
            moveToLatLng(myLocationOverlay.getMyLocation().latitude, myLocationOverlay.getMyLocation().longitude);
        } else { 
                // 定位
                this.loadingText = getString(R.string.postoffice_query_locationing_tip);
                // Dialog 102 takes loadingText in onPrepareDialog, so the locating text must be
                // set before this call.
                showDialog(102);
                // Configured once: GPS on, bd09ll coordinates matching the map, a scan every 5000
                // ms, cache disabled, up to 5 points of interest within 1000 m with extra info.
                if(locationClient == null) {
                    locationClient = new LocationClient(getApplicationContext());
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);
                    option.setAddrType("all");
                    option.setCoorType("bd09ll");
                    option.setScanSpan(5 * 1000);
                    option.disableCache(true);
                    option.setPoiNumber(5);
                    option.setPoiDistance(1000.0f);
                    option.setPoiExtraInfo(true);
                    locationClient.setLocOption(option);
                    locationClient.registerLocationListener(this.locationListener);
                }
                // Starting only a stopped client avoids restarting a running one; requestLocation
                // asks for a fix right away instead of waiting for the first scan.
                if(!locationClient.isStarted()) {
                    locationClient.start();
                    locationClient.requestLocation();
                }
        }
    }

    /**
     * 停止定位.
     */
    final void stopLocating() {
        // Any exception in these steps is printed and the steps after it are skipped.
        try {
            // 停定位
            this.locationClient.stop();
            // 隐藏进度条对话框
            dismissDialog(102);

            // The toast appears only when no fix was ever drawn, which matches what startQuery
            // requires.
            if (this.myLocationOverlay == null) {
                // 没有找到经纬度，给予提示信息
                ToastUtil.show(QOfficeMapResultUI.this,
                    R.string.postoffice_query_location_failed_tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看网点详细信息.
     */
    final void openOfficeDetail() {
        // Without a selected office, the error is logged and no screen opens; hideMarker clears
        // the selection.
        if (this.selectedOffice == null) {
            AppLog.error(logTag, "showDetail 没有详细信息.");
            return;
        }

        String officeCode = this.selectedOffice.officeCode;
        String officeType = this.selectedOffice.officeType;
        // The extra keys match the ones PostOfficeDetailsUI.initData reads.
        final Intent intent = new Intent(this, PostOfficeDetailsUI.class);
        intent.putExtra("officeCode", officeCode);
        intent.putExtra("officeType", officeType);
        startActivity(intent);
    }

    private void initMarkerView() {
    	// Inflated once and reused for every selected office; it starts hidden and attached with a
    	// null point until showOfficeMarker positions it.
    	markerView = getLayoutInflater().inflate(R.layout.postoffice_details_map_markertitle, null);

        // 点击查看详细信息.
        markerView.findViewById(
                R.id.postoffice_query_result_map_markertitle_content)
                .setOnClickListener(new MarkerClickListener(this));

        markerView.setVisibility(View.GONE);
        
        final MapView.LayoutParams layoutParams = new MapView.LayoutParams(
        		MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
        this.mapView.addView(markerView, layoutParams);
    }

    /**
     * 隐藏标题.
     */
    final void hideMarker() {
    	
    	// Clearing the selection as well as the text makes openOfficeDetail do nothing until
    	// another marker is shown.
    	markerView.setVisibility(View.GONE);
        setMarkerText(null, null, null);
        this.selectedOffice = null;
    }

    /**
     * Clears every overlay, then re-adds only the location overlay so earlier results disappear.
     * It hides the popup and recenters on the user before adding new markers.
     */
    public void showOffices(final List resultPostOffices) {
    	this.mapView.getOverlays().clear();
        this.mapView.getOverlays().add(myLocationOverlay);
        this.mapView.refresh();
    	
    	hideMarker();

        // 地图滚动到当前位置
    	moveToLatLng(myLocationOverlay.getMyLocation().latitude, myLocationOverlay.getMyLocation().longitude);

        // With no results, only the location overlay remains on the map.
        if (resultPostOffices == null || resultPostOffices.isEmpty()) {
            // 没有搜索到结果
            AppLog.debug(logTag, "no result .");
        } else {
            // 创建每个点自带的标注信息
            final OfficeOverlay itemizedOverlay;
            Drawable icon=this.getResources().getDrawable(R.drawable.map_marker);
            Drawable iconB=this.getResources().getDrawable(R.drawable.map_marker2);
            Drawable iconP=this.getResources().getDrawable(R.drawable.map_marker3);
            Drawable iconE=this.getResources().getDrawable(R.drawable.map_marker4);
            // The overlay gets the default icon, the map view and the full result list.
            itemizedOverlay = new OfficeOverlay(
                    QOfficeMapResultUI.this, icon, this.mapView, resultPostOffices);

            for (int i = 0; i < resultPostOffices.size(); i++) {
                final PostOffice office = (PostOffice) resultPostOffices.get(i);
                final GeoPoint point = new GeoPoint((int)(office.latitude * 1E6), (int)(office.longitude * 1E6));
                final OverlayItem overlayItem = new OverlayItem(point, office.officeName, office.address);

                // 按网点类型选择图标
                if ("01".equals(office.officeType)) {
                  overlayItem.setMarker(icon);
                } else if ("02".equals(office.officeType)) {
                    overlayItem.setMarker(iconB);
                } else if ("03".equals(office.officeType)) {
                    overlayItem.setMarker(iconP);
                } else if ("04".equals(office.officeType)) {
                    overlayItem.setMarker(iconE);
                }
                itemizedOverlay.addItem(overlayItem);
            }
            // The overlay is added once, after all items are in it, and then the map is refreshed.
            this.mapView.getOverlays().add(itemizedOverlay);
            this.mapView.refresh();
        }
    }

    /**
     * 选择业务类型.
     */
    @OnClick(id = R.id.postoffice_query_map_action_branchType)
    public void onClickBranshTypesButton(final View v) {
        // Dialog 104 is built once by onCreateDialog; onPrepareDialog reloads the draft flags
        // before each display.
        showDialog(104);
    }

    @OnClick(id = R.id.modules_titlebar_button_left)
    /**
     * 点击返回.
     * @param v 控件.
     */
    public void onClickGoback(final View v) {
    	finish();
    }

    /**
     * 放大.
     */
    @OnClick(id = R.id.postoffice_query_map_zoom1)
    public void onClickMapZoomBtn1(final View v) {
        if (this.mapView != null) {
            this.mapView.getController().zoomIn();
        }
    }

    /**
     * 缩小.
     */
    @OnClick(id = R.id.postoffice_query_map_zoom2)
    public void onClickMapZoomBtn2(final View v) {
        if (this.mapView != null) {
            this.mapView.getController().zoomOut();
        }
    }

    @OnClick(id = R.id.modules_titlebar_button_right)
    /**
     * 按条件查询.
     */
    public void onClickQueryByCondition(final View v) {
        // This screen finishes after starting the condition query, so going back does not return
        // here.
        final Intent intent = new Intent(getApplicationContext(), QOfficeUI.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在setContentView之前初始化地图服务.
        this.mapService = ((POApp) getApplication()).getMapService();
        // The map service comes from the application object and must be initialized before the map
        // layout is inflated.
        this.mapService.init();

        setContentView(R.layout.postoffice_details_map);
        // Injection binds the @OnClick handlers and must follow setContentView.
        ViewInjector.inject(QOfficeMapResultUI.this);

        initTitleBar();

        AppLog.debug(logTag, "Create UI [" + getClass().getName() + "]");
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Runs once per id; any id other than 102, 103 or 104 returns null.
        Dialog dialog = null;

        switch (id) {
        case 102:
            final ProgressDialogBuilder builder = new ProgressDialogBuilder(this);
            dialog = builder.create();
            // 设置中断
            dialog.setOnCancelListener(new DialogCancelListener(QOfficeMapResultUI.this));

            break;
        case 103:
            // 选择覆盖的半径.
            final LayoutInflater viaDialogInflater = getLayoutInflater();
            final View viaDialogView = viaDialogInflater.inflate(R.layout.postoffice_mapresultviadialog, null);
            final View one = viaDialogView.findViewById(R.id.postoffice_query_map_setvia_one);
            final TextView oneText = (TextView) one.findViewById(R.id.postoffice_query_map_setvia_one_text);
            // Each row's text is a number followed by the unit resource, for example "2" plus the
            // unit string; the five rows read 2 to 6.
            oneText.setText(new StringBuilder().append("2").append(
                    getString(R.string.modules_commons_unit_km)).toString());

            final View two = viaDialogView.findViewById(R.id.postoffice_query_map_setvia_two);
            final TextView twoText = (TextView) two.findViewById(R.id.postoffice_query_map_setvia_two_text);
            twoText.setText(new StringBuilder().append("3").append(
                    getString(R.string.modules_commons_unit_km)).toString());

            final View three = viaDialogView.findViewById(R.id.postoffice_query_map_setvia_three);
            final TextView threeText = (TextView) three.findViewById(R.id.postoffice_query_map_setvia_three_text);
            threeText.setText(new StringBuilder().append("4").append(
                    getString(R.string.modules_commons_unit_km)).toString());

            final View four = viaDialogView.findViewById(R.id.postoffice_query_map_setvia_four);
            final TextView fourText = (TextView) four.findViewById(R.id.postoffice_query_map_setvia_four_text);
            fourText.setText(new StringBuilder().append("5").append(
                    getString(R.string.modules_commons_unit_km)).toString());

            final View five = viaDialogView.findViewById(R.id.postoffice_query_map_setvia_five);
            final TextView fiveText = (TextView) five.findViewById(R.id.postoffice_query_map_setvia_five_text);
            fiveText.setText(new StringBuilder().append("6").append(
                    getString(R.string.modules_commons_unit_km)).toString());

            dialog = new CustomDialog(this, R.style.dialog_mapsetvia, viaDialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            
            // Listeners are bound after the labels are set; the dismiss listener is bound to this
            // activity.
            bindViaItems(viaDialogView);
            dialog.setOnDismissListener(new ViaDismissListener(QOfficeMapResultUI.this));
            
            break;
        case 104:
            // 选择业务类型.
            final LayoutInflater typeInflater = getLayoutInflater();
            final View dialogV = typeInflater.inflate(R.layout.postoffice_mapresulttypedialog, null);

            dialog = new CustomDialog(this, R.style.dialog_mapsetvia,
                    dialogV);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            final View titlebar = findViewById(R.id.postoffice_query_details_map_titlebar);

            // 对话框显示在标题栏下方
            final Window settingsDialogWindow = dialog.getWindow();
            // The window's y offset is set to the title bar's height at creation time so the
            // dialog sits just below the bar.
            final WindowManager.LayoutParams lp = settingsDialogWindow
                    .getAttributes();
            lp.y = titlebar.getHeight();
            settingsDialogWindow.setAttributes(lp);

            // 初始化业务类型的选择内容
            final View postoffice = dialogV.findViewById(R.id.postoffice_query_mapresult_branchtype_postoffice_tag);
            final View bank = dialogV.findViewById(R.id.postoffice_query_mapresult_branchtype_bank_tag);
            final View ems = dialogV.findViewById(R.id.postoffice_query_mapresult_branchtype_ems_tag);
            final View coll = dialogV.findViewById(R.id.postoffice_query_mapresult_branchtype_stampcollect_tag);
            // 获取勾选框.
            final ImageView postofficeIcon = (ImageView) dialogV
                    .findViewById(R.id.postoffice_query_mapresult_postoffice_checkbox);
            final ImageView bankIcon = (ImageView) dialogV
                    .findViewById(R.id.postoffice_query_mapresult_bank_checkbox);
            final ImageView emsIcon = (ImageView) dialogV
                    .findViewById(R.id.postoffice_query_mapresult_ems_checkbox);
            final ImageView collIcon = (ImageView) dialogV
                    .findViewById(R.id.postoffice_query_mapresult_stampcollect_checkbox);

            // Each type row's listener gets this activity and that row's checkbox icon.
            postoffice.setOnClickListener(new BranchPostOfficeClickListener(QOfficeMapResultUI.this, postofficeIcon));
            bank.setOnClickListener(new BranchBankClickListener(QOfficeMapResultUI.this, bankIcon));
            ems.setOnClickListener(new BranchEmsClickListener(QOfficeMapResultUI.this, emsIcon));
            coll.setOnClickListener(new BranchStampClickListener(QOfficeMapResultUI.this, collIcon));
            dialog.setOnDismissListener(new TypeDialogDismissListener(QOfficeMapResultUI.this));

            break;
        default:
            break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The client is stopped before its listener is unregistered; a client that was never
        // created is skipped.
        if (this.locationClient != null) {
            if (this.locationClient.isStarted()) {
                this.locationClient.stop();
            }
            this.locationClient.unRegisterLocationListener(this.locationListener);
        }

        if (this.mapView != null) {
            // Setting mapView to null makes the null checks in animateToPoint and the zoom
            // handlers skip any later calls.
            this.mapView.destroy();
            this.mapView = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (this.mapView != null) {
            // Saves the map center and zoom so that later animateToPoint calls restore this
            // zoomLevel.
            this.center = this.mapView.getMapCenter();
            this.zoomLevel = this.mapView.getZoomLevel();
        }

        // Pauses the map and stops the map service; onResume restarts both in the same order.
        this.mapView.onPause();
        this.mapService.stop();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog di) {
        switch (id) {
        case 102:
            // Dialog 102 is built by ProgressDialogBuilder, and this cast requires it to be a
            // ProgressDialog2. It shows whichever loadingText was set last, by startQuery or
            // startLocating.
            final ProgressDialog2 dialog = (ProgressDialog2) di;
            dialog.setLoadingText(this.loadingText);
            AppLog.debug(logTag, "设置进度对话框的文本内容. TEXT[" + this.loadingText + "]");
            break;
        case 104:
            // Each opening starts the draft from the committed typeFilter, so earlier draft edits
            // do not carry over.
            copyTypeFlags(this.typeFilterDraft, this.typeFilter);
            break;
        default:
            break;
        }

        super.onPrepareDialog(id, di);
    }

    @Override
    protected void onResume() {
        // Resumes the map and restarts the map service that onPause stopped.
        this.mapView.onResume();
        this.mapService.start();
        super.onResume();
    }
}
