/*
 * Search screen that turns a JSON response into a list of item maps shown by a PressGridAdapter.
 * onCreate attaches a SearchTextWatcher to the input and a SearchGoListener to the go button.
 * parseResults accepts a "search" object whose returnCode is "0000" and appends one twelve-key map
 * per result to the shared results list. On failure it shows errorDesc and sets OrderStatus.code.
 * showResults then binds the list and attaches the scroll and item-click listeners. The back key
 * skips the default Activity handling.
 */
package com.veltelio.android.subscription.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltelio.android.subscription.R;
import com.veltelio.android.subscription.adapter.PressGridAdapter;
import com.veltelio.android.subscription.common.OrderStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {
    
    EditText searchInput;
    
    ImageButton  clearButton;
    Button backButton;
    private ImageButton goButton;
    
    ListView resultList;
   
    private TextView titleView;

	String[][] options;

	/**
	 * Static and public; nothing in this class assigns it.
	 */
	public static SearchHolder instance;   

    /**
     * parseResults only appends to this list and never clears it, so each parse adds to whatever
     * results are already here.
     */
    ArrayList results = new ArrayList();
    HashMap extras;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        titleView = (TextView)findViewById(R.id.activity_title);
        titleView.setText(this.getString(R.string.tab_radio_2));
        
        searchInput = (EditText)findViewById(R.id.deal_search_txt);
        // searchWatcher is a field initializer, so it is created with the object, before onCreate,
        // and is non-null here.
        searchInput.addTextChangedListener(searchWatcher);
        clearButton = (ImageButton)findViewById(R.id.deal_search_clear_btn);
        goButton = (ImageButton)findViewById(R.id.deal_search_go_btn);
        resultList = (ListView)findViewById(R.id.search_list);
        backButton = (Button)findViewById(R.id.btn_back_top2);
        // Only the go button gets a listener here; the clear and back buttons are looked up but
        // not wired.
        goButton.setOnClickListener(new SearchGoListener(this));
    }
    
    //监控搜索框输入
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    
    final void showResults() {
        // A null or empty result list leaves the ListView untouched, so any earlier adapter and
        // visibility remain.
        if(results != null  && results.size()>0){
            // Each call builds a new adapter and re-attaches both listeners to the list.
            PressGridAdapter searchAdapter = new PressGridAdapter(this, results, 0);
            resultList.setAdapter(searchAdapter);
            if(resultList.getVisibility() != View.VISIBLE){
                resultList.setVisibility(View.VISIBLE);
            }
            
            resultList.setOnScrollListener(new SearchScrollListener(this));
            resultList.setOnItemClickListener(new SearchItemClickListener(this));
            
        }
    }
    
    final void parseResults(String content) throws JSONException {
        JSONObject jsonNode = new JSONObject(content);
        // The "search" value is parsed again as its own JSON text. A missing key yields "", which
        // makes this constructor throw a JSONException to the caller.
        JSONObject searchObject = new JSONObject(jsonNode.optString("search"));
        // optString never returns null, so only the equality with "0000" decides the branch.
        if (searchObject.optString("returnCode") != null && searchObject.optString("returnCode").equals("0000")) {
            // 取结果集
            JSONArray pressArray = new JSONArray(searchObject.optString("result"));
            JSONObject tempObject;
            for (int i = 0; i < pressArray.length(); i++) {
                tempObject = pressArray.getJSONObject(i);
                try {
                    // Capacity 12 matches the twelve keys copied below; any key absent from the
                    // item is stored as "".
                    HashMap hashMap = new HashMap(12);
                    hashMap.put("pressCode", tempObject.optString("pressCode"));
                    hashMap.put("pressName", tempObject.optString("pressName"));
                    hashMap.put("classCode", tempObject.optString("classCode"));
                    hashMap.put("cataClass", tempObject.optString("cataClass"));
                    hashMap.put("periodType", tempObject.optString("periodType"));
                    hashMap.put("publiserName", tempObject.optString("publiserName"));
                    hashMap.put("subscribeRef", tempObject.optString("subscribeRef"));
                    hashMap.put("yearRef", tempObject.optString("yearRef"));
                    hashMap.put("imageUrl", tempObject.optString("imageUrl"));
                    hashMap.put("pressIntro", tempObject.optString("pressIntro"));
                    hashMap.put("saleRank", tempObject.optString("saleRank"));
                    hashMap.put("hotRank", tempObject.optString("hotRank"));
                    results.add(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while building one item sets the code to 2 and continues with the
                    // next item, so later items are still added.
                    OrderStatus.code=2;
                }
            }
        }else{
            // get throws a JSONException if errorDesc is missing, which leaves this method before
            // OrderStatus.code is set to 0.
            System.out.println("errorDesc is " + searchObject.get("errorDesc").toString());
            Toast.makeText(getApplicationContext(), searchObject.get("errorDesc").toString(), Toast.LENGTH_LONG).show();
            OrderStatus.code=0;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses skip Activity's own onKeyDown, so its default back handling does not start
		// here. Returning false reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

    }
}
