/*
 * Shows the details of one office whose code and type arrive as intent extras. onCreate inflates
 * and injects the views. initData then reads the extras, and queryOffice sends a details request
 * while a progress dialog holds the client. showOfficeDetails expects postOffice to be set before
 * it is called: a null value shows the no-result view, otherwise it fills the text fields and
 * starts loadStaticMap. loadStaticMap builds an image URL from the office coordinates and the
 * screen width, downloads it on a new thread, and showStaticMap puts the bitmap into the image
 * view.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.ViewTexts;
import com.evtemex.android.lib.view.ViewVisibility;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.model.OfficeTypes;
import com.evtemex.tordarel.app.model.PostOffice;
import com.evtemex.tordarel.app.net.client.ResponseCallback;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;
import com.evtemex.tordarel.app.service.RequestFactory;
import com.talvilix.tordarel.android.R;

/**
 * 网点详情.
 */
public class PostOfficeDetailsUI extends BaseActivity {

    /**
     * Read from the "officeCode" extra in initData and passed unchanged into the details request,
     * even when the extra is absent and the value is null.
     */
    private String officeCode;

    private String officeType;

    /**
     * Built once with this activity, so every query made by this instance reports to the same
     * listener object.
     */
    private ResponseCallback callback = new DetailsResponseListener(PostOfficeDetailsUI.this);

    /**
     * Stays null until set from outside this class; showOfficeDetails and loadStaticMap both
     * return early on null.
     */
    public PostOffice postOffice;

    /**
     * Null until loadStaticMap runs; each map load replaces it with a new StaticMapHandler bound
     * to this activity.
     */
    Handler handler;

    /**
     * Package-private so the map helper classes in this package can deliver the downloaded bitmap;
     * the image view is looked up on every call.
     */
    void showStaticMap(final Bitmap bitmap) {
        AppLog.debug("-----", "更新Image.");
        ImageView imageView = (ImageView) findViewById(R.id.postoffice_query_details_address_staticmap);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Hides the details view before showing the message view, so the two are never visible
     * together after this runs.
     */
    private void showNoResultText(final String msg) {
        // 隐藏查询结果视图
        ViewVisibility.hide(this, R.id.postoffice_query_details_officedetailview);
        // 设置文本，显示错误提示
        ViewTexts.setText(this, R.id.modules_commons_result_no_result_text, msg);
        ViewVisibility.show(this, R.id.modules_result_no_result);
    }
    
    /**
     * Resolves the string resource and delegates to showNoResultText.
     */
    final void showNoResultRes(final int msgID) {
        showNoResultText(getString(msgID));
    }

    /**
     * Touches views, so it must run after setContentView and injection in onCreate; the query is
     * the last step, after both extras are stored.
     */
    private void initData() {

        ViewTexts.setTextResource(PostOfficeDetailsUI.this, R.id.modules_titlebar_title,
        		R.string.postoffice_query_details_title);
        ViewVisibility.show(PostOfficeDetailsUI.this, R.id.modules_titlebar_button_left);

        final Intent intent = getIntent();
        this.officeCode = intent.getStringExtra("officeCode");
        this.officeType = intent.getStringExtra("officeType");
        
        queryOffice();
    }
    
    /**
     * The request is sent first, and the progress dialog then gets a DetailsQueryTask wrapping the
     * same client together with logTag.
     */
    private void queryOffice() {
        final ServiceRequest request = RequestFactory.createDetailsRequest(this.officeCode, this.officeType);
        final ServiceClient client = new ServiceClient(appContext,
                "http://app.postal-service.example:9999/ms/services");
        client.send(request, this.callback);
        showProgressDialog(R.string.modules_commons_tip_loading, logTag, new DetailsQueryTask(this, client));
    }
    

    
    /**
     * Longitude comes first in the center string. For example, longitude 116.4 and latitude 39.9
     * on a 720-pixel-wide display give center=116.4,39.9&width=720&height=150&zoom=16 with a
     * marker at that same point.
     */
    private void loadStaticMap() {
        if (postOffice == null) {
            return;
        }
        final double latitude = this.postOffice.latitude;
        final double longitude = this.postOffice.longitude;
    	
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final int width = windowManager.getDefaultDisplay().getWidth();

        final StringBuilder builder = new StringBuilder();
        builder.append(longitude).append(",").append(latitude);
        final String latitude_longitude = builder.toString();
        final StringBuilder bufferred = new StringBuilder();
        AppLog.debug(logTag, "latitude_longitude[" + latitude_longitude + "]");
        bufferred.append("http://api.map.baidu.com/staticimage")
                .append("?center=").append(latitude_longitude)
                .append("&width=").append(width).append("&height=")
                .append("150&zoom=16&markers=").append(latitude_longitude);
        final String url = bufferred.toString();

        // The handler is replaced before the thread starts, so a fresh one exists by the time the
        // background task runs.
        handler = new StaticMapHandler(PostOfficeDetailsUI.this);
        new Thread(new StaticMapFetchTask(PostOfficeDetailsUI.this, url)).start();
    }


    /**
     * 更新网点详情信息.
     */
    public void showOfficeDetails() {

        // Without an office, the no-result message is shown and the static map is never requested.
        if (this.postOffice == null) {
            // 显示没有搜索结果
            showNoResultRes(R.string.modules_commons_result_no_queryResult);
            
            return;
        }

        // 显示搜索结果视图
        ViewVisibility.show(PostOfficeDetailsUI.this, R.id.postoffice_query_details_officedetailview);
        // Debug log of name, phone and address, written before the fields are filled.
        final StringBuilder builder = new StringBuilder();
        builder.append("邮局名称[").append(postOffice.officeName).append("], ");
        builder.append("电话[").append(postOffice.phone).append("], ");
        builder.append("地址[").append(postOffice.address).append("]");
        AppLog.debug(logTag, builder.toString());

        // 邮局名称
        ViewTexts.setText(PostOfficeDetailsUI.this, R.id.postoffice_query_details_officename_textview, this.postOffice.officeName);
        // 业务类型
        ViewTexts.setText(PostOfficeDetailsUI.this, R.id.postoffice_query_details_business_textview, this.postOffice.business);
        // 营业时间
        ViewTexts.setText(PostOfficeDetailsUI.this, R.id.postoffice_query_details_businesstime_textview, this.postOffice.businessHours);
        // 电话
        ViewTexts.setText(PostOfficeDetailsUI.this, R.id.postoffice_query_details_phone_textview, this.postOffice.phone);
        // 地址
        ViewTexts.setText(PostOfficeDetailsUI.this, R.id.postoffice_query_details_address_textview, this.postOffice.address);
        // 其它信息
        if (this.postOffice.information != null) {
            // Only the nested information object is null-checked; the other fields are passed to
            // the text views as they are.
            ViewTexts.setText(PostOfficeDetailsUI.this, R.id.postoffice_query_details_information_textview, this.postOffice.information.text);
        }

        // The map is requested last, after all text fields are filled; loadStaticMap repeats the
        // null check.
        loadStaticMap();
    }

    @OnClick(id = R.id.postoffice_query_details_address_textview)
    /**
     *  点击地址显示地图.
     * @param v 触发事件的控件.
     */
    public void onClickAddr(View v) {
    	// Sends coordinates, name, address, the readable type name from OfficeTypes.getName and
    	// the raw type code to the map screen.
    	final Intent intent = new Intent(this, QOfficeMapUI.class);
    	intent.putExtra("latitude", this.postOffice.latitude);
    	intent.putExtra("longitude", this.postOffice.longitude);
    	intent.putExtra("officeName", this.postOffice.officeName);
    	intent.putExtra("officeAddress", this.postOffice.address);
    	intent.putExtra("officeTypeName", OfficeTypes.getName(this.postOffice.officeType));
    	intent.putExtra("officeType", this.postOffice.officeType);
    	startActivity(intent);
    }

    @OnClick(id = R.id.postoffice_query_details_phone_contextlayout)
    /**
     * 拨打号码.
     * @param v 触发拨打事件的控件.
     */
    public void onClickCallPhone(View v) {
        // 电话
        final String phoneNumber = this.postOffice.phone;
        // TextUtils.isEmpty covers both null and the empty string; the number is trimmed before it
        // goes into the tel: URI.
        if(!TextUtils.isEmpty(phoneNumber)) {
            final Uri dialUri = Uri.parse("tel:"+ phoneNumber.trim());
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            final Intent intent = new Intent(Intent.ACTION_DIAL, dialUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @OnClick(id=R.id.modules_titlebar_button_left)
    /**
     * 返回.
     * @param v 控件.
     */
    public void onClickGoback(View v) {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before ViewInjector binds the click handlers, and initData needs
        // those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postoffice_details);
        ViewInjector.inject(this);

        initData();
    }
}
