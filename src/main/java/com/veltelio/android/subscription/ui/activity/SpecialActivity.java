/*
 * Ticket lookup screen where the user enters an account and password, or scans a code to fill the
 * account. A DetailQueryListener handles the query button. The return button shows a scan image
 * and uses ReturnClickListener2. parseDetail reads "dedicatedTicketInfo" from a "0000" response
 * into detailMap, storing a space-joined list of districts and the details text. Any other return
 * code sets OrderStatus.code to 3. onActivityResult takes a scanned URL and puts its "id" query
 * parameter into the account field.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltelio.android.subscription.R;
import com.veltelio.android.subscription.common.OrderStatus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends Activity {
    
    private Button returnButton;
    private Button queryButton;   
    private TextView titleView;
    
    String ticketNo;    
    String pendingCode;

    EditText accountInput;
    EditText passwordInput;

	String[][] options;
	/**
	 * Static and public; nothing in this class assigns it.
	 */
	public static SpecialHolder instance;

    /**
     * Filled only by a successful parseDetail, which overwrites both keys. After a failed parse,
     * values from an earlier success remain.
     */
    HashMap detailMap = new HashMap(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specialactivity); 
        titleView = (TextView)findViewById(R.id.activity_title);
        titleView.setText(this.getString(R.string.tab_radio_4));
        accountInput = (EditText)findViewById(R.id.specialAccount);
        passwordInput = (EditText)findViewById(R.id.specialPassword);
       
        returnButton = (Button)findViewById(R.id.btn_return);
        returnButton.setBackgroundResource(R.drawable.scan_image);        
        returnButton.setOnClickListener(new ReturnClickListener2(this));
        
        queryButton = (Button)findViewById(R.id.getSpecialDetail);
        queryButton.setOnClickListener(new DetailQueryListener(this));
            
 
    }
    
    final void parseDetail(String content) throws JSONException {
        JSONObject jsonNode = new JSONObject(content);
        System.out.println("returncode="+jsonNode.optString("returnCode"));
        if (jsonNode.optString("returnCode") != null && jsonNode.optString("returnCode").equals("0000")) {
            StringBuilder districtsBuffer = new StringBuilder();
            // Both the ticket object and its district array arrive as nested JSON text and are
            // parsed again.
            JSONObject ticketNode = new JSONObject(jsonNode.optString("dedicatedTicketInfo"));
            JSONArray districtArray = new JSONArray(ticketNode.optString("availableDistricts"));
            JSONObject tempObject;
            for (int i = 0; i < districtArray.length(); i++) {
                tempObject = districtArray.getJSONObject(i);
                // Every name is followed by a space. For example, two districts (A, B) and (C, D)
                // give "A B C D ", with a trailing space.
                districtsBuffer.append(tempObject.optString("provinceName") + " ");
                districtsBuffer.append(tempObject.optString("cityName") + " ");
            }
            detailMap.put("availableDistricts", districtsBuffer.toString());
            // getString throws if "details" is missing, after availableDistricts has already been
            // stored.
            detailMap.put("pressContent", ticketNode.getString("details"));
        } else {
           OrderStatus.code=3;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is the value of RESULT_OK; any other request code or result is ignored.
        if (requestCode == 0 && resultCode == -1) {
            String scanTrimmedContent = intent.getStringExtra("SCAN_RESULT");
            System.out.println(scanTrimmedContent);
            // The scan is treated as a URI only if it contains "http" somewhere; other scanned
            // text is ignored.
            if(scanTrimmedContent.indexOf("http") != -1){
                Uri uri = Uri.parse(scanTrimmedContent);
                System.out.println(uri);
                if(uri != null){
                    // A URL without an id parameter returns null here, and setText(null) leaves
                    // the account field empty.
                    String product_id = uri.getQueryParameter("id");                
                    accountInput.setText(product_id);               
                }
            }
        }
    }

}
