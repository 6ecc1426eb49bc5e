/*
 * Shows the details of one discount identified by the "ARG_IDNO" intent extra, and lets a
 * logged-in user order it. onCreate inflates the layout and injects click handlers, then initView
 * registers a local broadcast receiver for image-download results before it sends the detail
 * request, so no result broadcast arrives before a receiver exists. DetailCallback hands the
 * loaded record to showDiscount, which fills the rows and starts the image download through
 * ImageFileDownloadService. Finished downloads return through setDownloadedImage, which looks up
 * the waiting views in the HandlingImages map. onDestroy unregisters the receiver.
 */
package com.evtemex.tordarel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.inject.ViewInjector;
import com.evtemex.android.lib.view.TextViews;
import com.evtemex.android.lib.view.Views;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.model.DiscountInfo;
import com.evtemex.tordarel.app.model.UserInfo2;
import com.evtemex.tordarel.app.net.ws.ServiceClient;
import com.evtemex.tordarel.app.net.ws.ServiceRequest;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.services.ImageFileDownloadService;
import com.evtemex.tordarel.app.util.ParseUtils;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountDetailUI extends BaseActivity {

    private BroadcastReceiver imageReceiver;

    /**
     * Maps an image URL to the views waiting for that image. downloadDiscountImage adds to it
     * before starting the service, and setDownloadedImage reads it, so a result for a URL not in
     * the map changes nothing.
     */
    private final HashMap<String, ArrayList<ImageView>> HandlingImages = new HashMap<String, ArrayList<ImageView>>();

    private String idNo;

    /**
     * Stays null until showDiscount runs, and the order button checks it before sending an order.
     */
    private DiscountInfo discount;

    /**
     * Reads the id before the request is built, because requestDiscountDetail does nothing while
     * idNo is null.
     */
    private void initView() {
        TextViews.setTextRes(this, R.id.modules_titlebar_title, R.string.discount_detail_title);
        Views.show(this, R.id.modules_titlebar_button_left);

        this.idNo = getIntent().getStringExtra("ARG_IDNO");

        registerImageReceiver();
        requestDiscountDetail();
    }

    /**
     * The null check covers the case where registerImageReceiver never ran.
     */
    private void unregisterImageReceiver() {
        if (this.imageReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(imageReceiver);
        }
    }

    /**
     * When no id was passed, no request is sent and no loading indicator appears, so every
     * optional row stays as the layout defines it.
     */
    private void requestDiscountDetail() {
        if (idNo != null) {
            ServiceRequest request = RequestFactory.createDiscountDetailRequest(idNo, context);
            ServiceClient serviceClient = new ServiceClient(context, "https://mobile.service-host.example/ms/services");
            serviceClient.execute(request, new DetailCallback(this));
            // The client that was just started is handed to the loading callback, which ties the
            // loading indicator to this call.
            showLoading(R.string.modules_commons_tip_loading, loadingMode, new DetailLoadingCallback(this, serviceClient));
        }
    }

    /**
     * A null discount is stored and nothing else happens. Otherwise the discount text and merchant
     * name are always set. Each optional row is made visible only when its field is non-empty, so
     * rows for empty fields keep their layout visibility.
     */
    final void showDiscount(DiscountInfo discount) {

        this.discount = discount;

        if (this.discount != null) {
            // The download starts before the text is filled, so the image request is not held up
            // by the rest of this method.
            this.downloadDiscountImage(discount);

            TextViews.setText(this, R.id.discount_detail_info_discount, this.discount.discount);
            TextViews.setText(this, R.id.discount_detail_info_name, this.discount.merchantName);

            // 氛围
            if (!TextUtils.isEmpty(this.discount.atmosphere)) {
                Views.show(this, R.id.discount_detail_info_atmosphere_row);
                TextViews.setText(this, R.id.discount_detail_info_atmosphere, this.discount.atmosphere);
            }
            // 优惠说明
            if (!TextUtils.isEmpty(this.discount.discountDesc)) {
                Views.show(this, R.id.discount_detail_info_discountdesc_row);
                TextViews.setText(this, R.id.discount_detail_info_discountdesc, this.discount.discountDesc);
            }
            // 人均消费
            if (!TextUtils.isEmpty(this.discount.avgPrice)) {
                Views.show(this, R.id.discount_detail_info_avgprice_row);
                TextViews.setText(this, R.id.discount_detail_info_avgprice, this.discount.avgPrice);
            }

            // 星级
            if (!TextUtils.isEmpty(this.discount.stars)) {
                Views.show(this, R.id.discount_detail_info_stars_row);
                // Only a non-empty stars string reaches setRatingStars. An unparsable one still
                // shows the row, with every star off.
                this.setRatingStars(findViewById(R.id.discount_detail_info_stars_area), this.discount.stars);
            }

            // 商户名
            TextViews.setText(this, R.id.discount_detail_merchantname, this.discount.merchantName);

            // 地址
            if (!TextUtils.isEmpty(this.discount.address)) {
                Views.show(this, R.id.discount_detail_address_row);
                TextViews.setText(this, R.id.discount_detail_address, this.discount.address);
            }

            // 距您
            if (!TextUtils.isEmpty(this.discount.distance)) {
                Views.show(this, R.id.discount_detail_info_dist_row);
                TextViews.setText(this, R.id.discount_detail_info_dist, this.discount.distance);
            }

            // 营业时间
            if (!TextUtils.isEmpty(this.discount.businessTime)) {
                Views.show(this, R.id.discount_detail_info_businesstime_row);
                TextViews.setText(this, R.id.discount_detail_info_businesstime, this.discount.businessTime);
            }

            // 联系人
            if (!TextUtils.isEmpty(this.discount.contacts)) {
                Views.show(this, R.id.discount_detail_info_contacts_row);
                TextViews.setText(this, R.id.discount_detail_info_contacts, this.discount.contacts);
            }

            // 手机号码
            if (!TextUtils.isEmpty(this.discount.mobile)) {
                // The mobile and fixed-line numbers share one row, which becomes visible when
                // either of them is present.
                Views.show(this, R.id.discount_detail_info_mobiletel_row);
                TextViews.setText(this, R.id.discount_detail_info_mobile, this.discount.mobile);
            }

            // 固定电话
            if (!TextUtils.isEmpty(this.discount.tel)) {
                Views.show(this, R.id.discount_detail_info_mobiletel_row);
                TextViews.setText(this, R.id.discount_detail_info_tel, this.discount.tel);
            }

            // 特色
            if (!TextUtils.isEmpty(this.discount.feature)) {
                Views.show(this, R.id.discount_detail_info_feature_row);
                TextViews.setText(this, R.id.discount_detail_info_feature, this.discount.feature);
            }

            // 商户介绍
            if (!TextUtils.isEmpty(this.discount.introduce)) {
                Views.show(this, R.id.discount_detail_info_introduce_row);
                // The introduction text is prefixed with two spaces, and the parking note below
                // gets the same prefix.
                TextViews.setText(this, R.id.discount_detail_info_introduce, "  " + this.discount.introduce);
            }

            // 公交线路
            if (!TextUtils.isEmpty(this.discount.transit)) {
                Views.show(this, R.id.discount_detail_info_transit_row);
                TextViews.setText(this, R.id.discount_detail_info_transit, this.discount.transit);
            }

            // 停车说明
            if (!TextUtils.isEmpty(this.discount.parkRemark)) {
                Views.show(this, R.id.discount_detail_info_parkremark_row);
                TextViews.setText(this, R.id.discount_detail_info_parkremark, "  " + this.discount.parkRemark);
            }

            // 来源
            if (!TextUtils.isEmpty(this.discount.source)) {
                Views.show(this, R.id.discount_detail_info_froms_row);
                TextViews.setText(this, R.id.discount_detail_info_froms, this.discount.source);
            }

            // 公司电话
            if (!TextUtils.isEmpty(this.discount.companyTel)) {
                Views.show(this, R.id.discount_detail_info_comptel_row);
                TextViews.setText(this, R.id.discount_detail_info_comptel, this.discount.companyTel);
            }

        }
    }

    /**
     * Decodes the file once and sets that same bitmap on every view registered for the URL, so a
     * view registered twice gets the image twice.
     */
    void setDownloadedImage(String imageUrl, String pathName) {
        if (HandlingImages.containsKey(imageUrl)) {
            ArrayList<ImageView> alImage = HandlingImages.get(imageUrl);
            Bitmap bitmap = BitmapFactory.decodeFile(pathName);
            for (ImageView imageView : alImage) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Treats the score as a percentage of the star area's child count, and assumes every child is
     * an ImageView. With five children and a score of "70", floatStars is 3.5, so three stars are
     * on, the fourth is half and the fifth is off. With "80" it is exactly 4.0, so the fifth star
     * is off because the fraction is zero.
     */
    private void setRatingStars(View starsView, String scores) {
        LinearLayout layout = (LinearLayout) starsView;
        // An unparsable score falls back to 0, which turns every star off.
        Float score = ParseUtils.parseFloat(scores, Float.valueOf((float) 0.0));

        int starCount = layout.getChildCount();
        // A score above 100 gives more stars than there are children, so all of them are on and no
        // half star is drawn.
        float floatStars = starCount * score / 100;
        int stars = (int) floatStars;

        for (int i = 0; i < starCount; i++) {

            ImageView imageView = (ImageView) layout.getChildAt(i);
            int imageId = R.drawable.rate_star_medium_off;
            if (i < stars) {
                imageId = R.drawable.rate_star_medium_on;
            } else if (i == stars) {
                if (0 < floatStars - stars) {
                    imageId = R.drawable.rate_star_medium_half;
                } else {
                    imageId = R.drawable.rate_star_medium_off;
                }
            } else {
                imageId = R.drawable.rate_star_medium_off;
            }
            imageView.setImageResource(imageId);
        }
    }

    /**
     * The view is registered under the URL before the service starts, so a quick callback still
     * finds it. Request code 1004 goes with the intent to the service.
     */
    private void downloadDiscountImage(DiscountInfo discoutInfo) {
        Intent intent = new Intent(this.context, ImageFileDownloadService.class);
        intent.setAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES");
        intent.putExtra("ARG_IMAGEURL", discoutInfo.imageUrl);
        intent.putExtra("ARG_REQUESTCODE", 1004);

        ImageView detailImage = (ImageView) Views.find(this, R.id.discount_detail_image, ImageView.class);

        // A URL that is already pending gets this view appended instead of getting a new list, and
        // the service is asked for the image again.
        if (HandlingImages.containsKey(discoutInfo.imageUrl)) {
            ArrayList<ImageView> imageViews = HandlingImages.get(discoutInfo.imageUrl);
            imageViews.add(detailImage);
        } else {
            ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
            imageViews.add(detailImage);
            HandlingImages.put(discoutInfo.imageUrl, imageViews);
        }

        this.context.startService(intent);
    }

    /**
     * Listens only on the local broadcast manager, so it receives the service's callback action
     * only when that action is sent locally with the DEFAULT category.
     */
    private void registerImageReceiver() {
        this.imageReceiver = new ImageDownloadReceiver(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.talvilix.tordarel.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
        filter.addCategory("android.intent.category.DEFAULT");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(imageReceiver, filter);
    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View v) {
        this.finish();
    }

    /**
     * A user who is not logged in is prompted to log in. A logged-in user's tap does nothing until
     * the detail has loaded, because the order needs the discount id together with the stored user
     * id and token.
     */
    @OnClick(R.id.discount_detail_ordernow)
    public void onClickDiscountOrderBtn(View v) {
        if (!AppUtil.isLoggedIn(this.context)) {
            promptLogin();
        } else if (this.discount != null) {
            UserInfo2 user = AppUtil.getLoginUser(this.context);
            ServiceRequest request = RequestFactory.createDiscountOrderRequest(
                    this.discount.id, user.userId, user.token, context);

            ServiceClient serviceClient = new ServiceClient(context, "https://mobile.service-host.example/ms/services");

            serviceClient.execute(request, new OrderCallback(this));
            // The loading callback gets the order client, just as it does for the detail request.
            showLoading(R.string.modules_commons_tip_loading, loadingMode, new OrderLoadingCallback(this, serviceClient));
        }
    }

    /**
     * Opens the order list without passing the booking id it receives.
     */
    void openOrderList(String bookguid) {
        Intent intent = new Intent(this, DiscountOrderListUI.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_detail_ui);
        // Injection must come before initView so that the @OnClick handlers are bound to the
        // inflated views.
        ViewInjector.inject(this);
        this.initView();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so no broadcast can reach
        // setDownloadedImage after this activity is gone.
        this.unregisterImageReceiver();
        super.onDestroy();
    }
}
