/*
 * Shows the signed-in user's order list, filtered by a period and a status. onCreate takes the
 * user id from UserSession and sets both filters. The status comes from the "status" intent extra,
 * and the period always starts at entry 0. Each filter's chosen index is written as text into a
 * hidden code view, and OrderQueryTask reads those views back as its query arguments. Without a
 * phone and user id it starts the system login instead, and onActivityResult runs the query once
 * login succeeds. showStatusFilter and showPeriodFilter open a dropdown over the matching string
 * array.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.session.UserSession;
import com.veltelio.android.subscription.R;
import com.veltelio.android.subscription.adapter.FilterListAdapter;
import com.veltelio.android.subscription.adapter.OrderItemAdapter;

import java.util.ArrayList;

public class MyOrderActivity  extends Activity {
    
    private final String TAG = "MyOrderActivity TAG";
    
    /**
     * Static, so every instance shares it; set from the session in onCreate and used by the
     * request-code-1 reload, even after a later login changes the session's id.
     */
    static String customerId = "";
    
    private TextView titleView;
    
    TextView periodView;
    TextView statusView;
    /**
     * Each code view holds the selected array index as text ("0", "3", ...), not the label. Being
     * static, these point at the views of the most recently created instance.
     */
    static TextView periodCodeView;
    static TextView statusCodeView;
    
    private TextView tipsView;
    
    ListView orderList;
    
    ArrayList orderItems;
    UserSession sessionManager;
    /**
     * Compared with requestCode in onActivityResult to spot a return from the login screen.
     */
    private int loginRequestCode = 5; 
    private String statusExtra = ""; 
    DropdownPopup dropdown;
   
    String[][] options;
    
    /**
     * Holds the raw status extra only when it is non-empty; otherwise it stays "".
     */
    String pendingStatus = "";
    LinearLayout emptyLayout;
    
    OrderItemAdapter orderAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_order_activity);

        sessionManager = UserSession.getInstance(this);
        customerId = sessionManager.getUserId();
        titleView = (TextView)findViewById(R.id.cart_title);
        titleView.setText("我的订单");      
        
        periodView = (TextView)findViewById(R.id.my_order_period);
        statusView = (TextView)findViewById(R.id.my_order_status);
        tipsView = (TextView)findViewById(R.id.my_order_tips);
        tipsView.setVisibility(View.GONE);
        
        emptyLayout = (LinearLayout)findViewById(R.id.my_order_empty_ll);
        
        periodCodeView = (TextView)findViewById(R.id.my_order_period_code);
        statusCodeView = (TextView)findViewById(R.id.my_order_status_code);
        
        statusExtra = getIntent().getStringExtra("status"); 
       
        if(String.valueOf(1) == statusExtra) {
            statusView.setText(" " + this.getResources().getStringArray(R.array.my_order_status)[1]);
            statusCodeView.setText("1");
        }else {
            // Any non-empty extra must parse as an integer inside the my_order_status array, or
            // Integer.valueOf or the array lookup throws.
            if(!"".equals(statusExtra) && statusExtra != null) {
                pendingStatus = statusExtra;
            }           
            // a missing or empty status selects entry 3
            statusView.setText(" " + this.getResources().getStringArray(R.array.my_order_status)[((statusExtra == null|"".equals(statusExtra)))?3:Integer.valueOf(statusExtra)]);
            // The code view mirrors the label choice: a null extra gives label entry 3 and code
            // "3", and an extra of "2" gives entry 2 and code "2".
            statusCodeView.setText(((statusExtra == null|"".equals(statusExtra)))? "3": statusExtra);
        }     
        
        periodView.setText(" " + this.getResources().getStringArray(R.array.my_order_period)[0]);
        periodCodeView.setText("0");
       
        orderList = (ListView)findViewById(R.id.my_order_list_view);
        
        // Each view gets its own listener instance holding this activity.
        periodView.setOnTouchListener(new FilterTouchListener(this));
        statusView.setOnTouchListener(new FilterTouchListener(this)); 
        
        // The query needs both a non-empty phone and user id; an empty value for either sends the
        // user to the login flow.
        if(sessionManager != null && !"".equals(sessionManager.getPhone()) && !"".equals(sessionManager.getUserId())) {   
            new OrderQueryTask(this, this, customerId, periodCodeView.getText().toString(), statusCodeView.getText().toString()).execute();
        }else {
            CartActivity.startSystemLogin(this);
        }
    }
    
    /**
     * Rebuilds the adapter and popup on every call, replacing the previous dropdown in the field.
     */
    final void showStatusFilter(){
        ArrayList groups = new ArrayList();
        for(int i = 0; i< this.getResources().getStringArray(R.array.my_order_status).length; i++){
            groups.add(this.getResources().getStringArray(R.array.my_order_status)[i]);
        }
        FilterListAdapter adapter = new FilterListAdapter(this, groups);
        dropdown = new DropdownPopup(this, adapter);
        dropdown.setSelectListener(new StatusSelectListener(this));
        dropdown.show(statusView, 0, 0);
    }
    
    public void showPeriodFilter() {
        ArrayList groups = new ArrayList();
        for(int i = 0; i< this.getResources().getStringArray(R.array.my_order_period).length; i++){
            groups.add(this.getResources().getStringArray(R.array.my_order_period)[i]);
        }
        FilterListAdapter adapter = new FilterListAdapter(this, groups);
        dropdown = new DropdownPopup(this, adapter);
        dropdown.setSelectListener(new PeriodSelectListener(this));
        dropdown.show(periodView, 0, 0);

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK is ignored. The two checks are independent, so a login
        // result and request code 1 each trigger exactly one query.
        if (resultCode == RESULT_OK) {
            if (loginRequestCode == requestCode) {
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                UserSession.handleLoginResult(this, data);
                // After the login result is stored, the cart is tied to the new user id. The query
                // then reads the id fresh from the session, because customerId still holds the
                // value from onCreate.
                CartActivity.assignUidToCart(UserSession.getInstance(this).getUserId(), getApplicationContext());                
                new OrderQueryTask(this, this, UserSession.getInstance(getApplicationContext()).getUserId(), periodCodeView.getText().toString(), statusCodeView.getText().toString()).execute();
            }
            
            if(requestCode == 1) {  
                new OrderQueryTask(this, this, customerId, periodCodeView.getText().toString(), statusCodeView.getText().toString()).execute();
            }
        }
    }
    
}
