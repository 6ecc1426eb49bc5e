/*
 * Shows the logged-in user's orders and opens the discount detail for a tapped order. initData
 * sets the title and calls loadOrders. loadOrders either redirects to login or sends an order list
 * request for the current account, then shows a loading dialog whose listener holds that client.
 * bindOrders builds a fresh OrderAdapter from the returned orders and installs it on the list,
 * with a click listener that receives this activity.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evtemex.android.common.inject.OnClick;
import com.evtemex.android.common.inject.ViewInjector;
import com.evtemex.android.common.view.TextSetter;
import com.evtemex.android.common.view.ViewHelper;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.model.OrderInfo;
import com.evtemex.tordarel.app.request.RequestFactory;
import com.evtemex.tordarel.app.net.client.ServiceClient;
import com.evtemex.tordarel.app.net.client.ServiceRequest;
import com.evtemex.tordarel.app.ui.adapter.OrderAdapter;
import com.evtemex.tordarel.app.ui.adapter.OrderItem2;
import com.talvilix.tordarel.android.R;

import java.util.List;

/**
 * 我的订单
 */
public class DiscountOrderListUI extends BaseActivity {


    /**
     * Passes the order's idNo under the same ARG_IDNO key that DiscountListUI uses when it opens
     * DiscountDetailUI.
     */
    void openOrderDetail(OrderItem2 orderItem) {
        Intent i = new Intent(context, DiscountDetailUI.class);
        i.putExtra("ARG_IDNO", orderItem.order.idNo);
        startActivity(i);
    }


    /**
     * Null or empty input returns early and leaves whatever adapter the list already had.
     * Otherwise a new adapter replaces it, so each call shows only the orders given.
     */
    void bindOrders(List orders) {
        if(orders == null || orders.isEmpty()) {
            return;
        }

        OrderAdapter orderAdapter = new OrderAdapter(context);
        for(Object o : orders) {
            OrderItem2 item = new OrderItem2();
            item.order = ((OrderInfo)o);
            orderAdapter.addItem(item);
        }

        orderAdapter.setOnOrderClickListener(new OrderItemClickListener(this));

        ListView lv = ViewHelper.findView(this, R.id.discount_orderlist_listview, ListView.class);
        lv.setAdapter(orderAdapter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discount_orderlist);
        ViewInjector.inject(this);

        initData();
    }

    private void initData() {
        TextSetter.setTextResource(this, R.id.modules_titlebar_title, R.string.discount_orderlist_title);
        ViewHelper.show(this, R.id.modules_titlebar_button_left);

        loadOrders();
    }

    private void loadOrders() {
        // Without a login no request is sent: openLogin is called instead and the list stays
        // empty.
        if(!AppUtil.isLoggedIn(context)) {
            openLogin();
            return;
        }

        ServiceRequest request = RequestFactory.createOrderListRequest(AppUtil.getUser(context).account, context);

        ServiceClient client = new ServiceClient(context, "https://mobile-services.example/ms/services");

        client.send(request, new OrderListResponseCallback(this));

        showLoadingDialog(R.string.modules_commons_tip_loading, tag, new OrderListLoadingListener(this, client));

    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View view) {
        this.finish();
    }

}
