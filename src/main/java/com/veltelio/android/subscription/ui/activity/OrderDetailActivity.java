/*
 * Shows one order's header from values passed in the launching intent, then starts DetailLoadTask
 * for the rest. The intent passes the order number, channel, status label, create time, amount,
 * quantity and payment type. The channel and status label decide whether the channel icon and
 * delete button are visible. An unpaid status also shows a pay button and adds a gift-card footer,
 * whose buttons each get a DetailClickListener. onActivityResult handles the payment screen's JSON
 * result: on a success code it closes this screen and opens MyOrderActivity. The static gift-card
 * list reference is cleared in onDestroy only when it belongs to this instance.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.R;
import com.veltelio.android.subscription.adapter.DetailAdapter;
import com.veltelio.android.subscription.adapter.GiftCardAdapter;

import org.json.JSONObject;

public class OrderDetailActivity extends Activity{
    
    private String TAG = "OrderDetailActivity TAG";
    
    private TextView titleView;
    private TextView orderNoView;
    private TextView createTimeView;
    private TextView statusView;
    private TextView paymentTypeView;
    private TextView amountView;
    private TextView quantityView;
    
    private ImageView channelIcon;
    
    /**
     * Only the value "2" shows the channel icon and can show the delete button; a missing extra
     * yields null, which goes to the hidden branch.
     */
    String channel = "";
    
    Button submitButton;
    Button deleteButton;
    String orderNo;
    DetailAdapter detailAdapter;
    ListView detailList;
    TextView addressInfoView;
    TextView addressIdView;
    UserSession sessionManager;
    
    String memberId = "";
    
    
    String[][] options;
    
    /*giftcard*/
    static ListView giftCardList;
    Button giftCardSubmitBtn;
    ImageButton giftCardAddBtn;
    ImageButton giftCardHideBtn;
    RelativeLayout giftCardLayout;
    RelativeLayout giftCardAddLayout;
    GiftCardAdapter giftCardListAdapter;
    EditText giftCardNoInput;
    EditText giftCardPwdInput;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_detail_activity);
       
        detailList = (ListView)findViewById(R.id.order_detail_list_view);
        
        detailList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.order_detail_header, null));
        orderNo = getIntent().getStringExtra("orderNo");        
        channel = getIntent().getStringExtra("channel");
        
        sessionManager = UserSession.getInstance(this);
        memberId = sessionManager.getUserId();        

        titleView = (TextView)findViewById(R.id.activity_title);
        orderNoView = (TextView)findViewById(R.id.order_detail_item_orderno);
        createTimeView = (TextView)findViewById(R.id.order_detail_item_create_time);
        statusView = (TextView)findViewById(R.id.order_detail_item_status);
        paymentTypeView = (TextView)findViewById(R.id.order_detail_item_payment_type);
        channelIcon = (ImageView)findViewById(R.id.order_detail_channel);
        addressInfoView = (TextView)findViewById(R.id.order_detail_address_info);
        addressIdView = (TextView)findViewById(R.id.order_detail_address_id);
        amountView = (TextView)findViewById(R.id.order_detail_item_amount);
        quantityView = (TextView)findViewById(R.id.order_detail_item_quantity);
        
        
        submitButton = (Button)findViewById(R.id.order_detail_submit);
        deleteButton = (Button)findViewById(R.id.btn_right);
        
        
        titleView.setText("订单详情");
        orderNoView.setText(orderNo);
        createTimeView.setText(getIntent().getStringExtra("orderCreateTime"));
        statusView.setText(getIntent().getStringExtra("orderStatus")); 
        amountView.setText(getIntent().getStringExtra("amount"));
        quantityView.setText(getIntent().getStringExtra("quantity"));
        
        // The delete button is first made visible, then overridden below. Every channel other than
        // "2" hides it. Channel "2" hides it only for the three listed status labels, so channel
        // "2" with an unpaid label keeps it visible.
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(new DetailClickListener(this));
        
        if("2".equals(channel)) {
            channelIcon.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            
            if("已确认".equals(getIntent().getStringExtra("orderStatus")) || "已支付".equals(getIntent().getStringExtra("orderStatus")) || "已删除".equals(getIntent().getStringExtra("orderStatus"))) {
                deleteButton.setVisibility(View.GONE);
            }else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }else {
            channelIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        
        // Only the unpaid label creates the pay button and the gift-card footer. For any other
        // status the gift-card fields stay null and no footer is added.
        if("未支付".equals(getIntent().getStringExtra("orderStatus"))) {
            
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("支付");
            submitButton.setOnClickListener(new DetailClickListener(this));
            
            // The footer is inflated and attached first, then its views are looked up by id.
            detailList.addFooterView(LayoutInflater.from(this).inflate(R.layout.fill_order_footer, null));
            giftCardList = (ListView)findViewById(R.id.fill_order_giftcard_list);
            
            giftCardListAdapter = new GiftCardAdapter(this);
            giftCardList.setAdapter(giftCardListAdapter);
           
            giftCardLayout = (RelativeLayout)findViewById(R.id.fill_order_giftcard_rl);
            giftCardAddLayout = (RelativeLayout)findViewById(R.id.fill_order_giftcard_add_rl);
            
            giftCardAddBtn = (ImageButton)findViewById(R.id.fill_order_giftcard_add);
            giftCardHideBtn = (ImageButton)findViewById(R.id.fill_order_giftcard_hide);
            giftCardSubmitBtn = (Button)findViewById(R.id.fill_order_giftcard_submit_btn);
            
            giftCardNoInput = (EditText)findViewById(R.id.fill_order_giftcard_item_no);
            giftCardPwdInput = (EditText)findViewById(R.id.fill_order_giftcard_pwd);
            
            
            // Each button gets a separate DetailClickListener instance bound to this activity.
            giftCardAddBtn.setOnClickListener(new DetailClickListener(this));
            giftCardHideBtn.setOnClickListener(new DetailClickListener(this));
            giftCardSubmitBtn.setOnClickListener(new DetailClickListener(this));
            
        }
        
        paymentTypeView.setText(getIntent().getStringExtra("orderPaymentType"));
        
        // Started last, after every intent value and button state above is set.
        new DetailLoadTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // The field is static and shared by all instances. The context check keeps a newer
        // instance's list from being cleared when an older screen is destroyed.
        if (giftCardList != null && giftCardList.getContext() == this) {
            giftCardList = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("request Code is " + requestCode + "  result code is " + resultCode + " result_ok is " + RESULT_OK);
        // Other request codes and non-OK results go straight to super without any handling.
        if (requestCode == 10000 && RESULT_OK == resultCode) {
            Log.d(TAG, "支付结果返回.");
            String path = data.getStringExtra("PAY_RESULT");
            Log.d(TAG, "Pay Result = " + path);
            // A missing or malformed PAY_RESULT string fails inside this try, and the error is
            // only printed, so the screen stays as it is.
            try {
                JSONObject pay_json_node = new JSONObject(path);
                // optString returns "" for a missing key, so a result without ResultCode takes the
                // else branch and toasts a possibly empty description.
                String resultCode1 = pay_json_node.optString("ResultCode");
                String resultDec = pay_json_node.optString("ResultDesc");
                
                if("000000".equals(resultCode1)){//支付成功
                    // The toast uses the application context because this activity is already
                    // finishing.
                    this.finish();
                    
                    startActivity(new Intent(getApplicationContext(), MyOrderActivity.class));
                    
                    Toast.makeText(this.getApplicationContext(), resultDec, Toast.LENGTH_LONG).show();

                }else{
                    
                    Toast.makeText(this.getApplicationContext(), resultDec, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();               
            }
        } 
        super.onActivityResult(requestCode, resultCode, data);

    }
}
