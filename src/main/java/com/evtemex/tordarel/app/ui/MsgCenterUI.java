/*
 * Shows the message-center tab as a list with at most one row: the latest chat message of one app
 * for the logged-in account. loadMessages runs on every resume and rebuilds the list from
 * AppRepository. Tapping the row goes through MessageItemClickListener to openChat, which opens
 * ChatUI for that row's app ID. The title bar's left button asks the hosting MainUI to show the
 * user-center activity.
 */
package com.evtemex.tordarel.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtemex.android.lib.inject.Injector;
import com.evtemex.android.lib.inject.OnClick;
import com.evtemex.android.lib.view.TextViewUtil;
import com.evtemex.android.lib.view.ViewUtil;
import com.evtemex.tordarel.app.AppLog;
import com.evtemex.tordarel.app.AppUtil;
import com.evtemex.tordarel.app.db.AppRepository;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.model.ChatMessage;
import com.evtemex.tordarel.app.model.UserInfo2;
import com.talvilix.tordarel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgCenterUI extends BaseActivity {
	/**
	 * Rebuilt in loadMessages as a list of maps, one per row; openChat reads it by list position,
	 * so the row order must match the adapter's order.
	 */
	private ArrayList messages;

	/**
	 * Reads the "app_item_id" entry at position loc and passes it as text under "APP_ID"; a loc
	 * outside the list would fail on get.
	 */
	final void openChat(int loc){
		 Map msgJson = (Map)messages.get(loc);
		 String msgAppId = String.valueOf(msgJson.get("app_item_id"));
        Intent chatUI = new Intent(getApplicationContext(), ChatUI.class);
        chatUI.putExtra("APP_ID", msgAppId);
        this.startActivity(chatUI);
	}

    private void initTitleBar(){

        TextViewUtil.setText(this, R.id.modules_titlebar_title, R.string.msgcenter_title);

        //显示左侧按钮
        ViewUtil.show(this, R.id.modules_titlebar_button_left);
    }

    /**
     * If the app or its last message cannot be found, it returns before touching the list, so the
     * previous rows and adapter stay as they were; a user who is not logged in is looked up with a
     * null account.
     */
    private void loadMessages(){
    	AppInfo2 app = AppRepository.findApp("10001", getApplicationContext());
    	if(null == app){
    		AppLog.warn(tag, "App Not Found !");
    		return;
    	}

    	UserInfo2 user = AppUtil.getLoginUser(this.getApplicationContext());
    	String account = null == user ? null : user.account;

    	AppLog.e(tag, "AppTitle = "+app.title);
    	ChatMessage last = AppRepository.getLastMessage(app.title, account, this.getApplicationContext());
    	if(null == last){
    		AppLog.e(tag, "没有消息.");
    		return;
    	}

    	ListView listview = (ListView)this.findViewById(R.id.message_category_listview);
    	messages = new ArrayList();
    	Map<String, Object> msg = new HashMap<String, Object>();
		msg.put("app_item_icon", R.drawable.ic_launcher);
		msg.put("app_item_title", app.name);
		msg.put("app_item_time", last.time);
		msg.put("app_item_content", last.content);
		msg.put("app_item_id", app.id);
		messages.add(msg);

		//将数据放入Adapter中
		SimpleAdapter adapter = new SimpleAdapter(
							 getApplicationContext(),
							 messages,
							 R.layout.message_center_item,
							 new String[]{"app_item_icon", "app_item_title", "app_item_time", "app_item_content"},
							 new int[]{R.id.message_item_icon, R.id.message_item_title, R.id.message_item_time, R.id.message_item_content});

		listview.setAdapter(adapter);
    	listview.setOnItemClickListener(new MessageItemClickListener(this));
    }

    @OnClick(value = R.id.modules_titlebar_button_left)
    public void onClickGoback(View view){
    	// Assumes this activity is hosted by MainUI; it only swaps the content, so the tab
    	// highlight set by switchTab stays on the message tab.
    	MainUI parent = (MainUI)getParent();
    	parent.switchToActivity(UserCenterUI.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);

        Injector.inject(this);
        this.initTitleBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back returns false without calling the superclass, so this activity does not run its own
        // default Back handling.
        if(KeyEvent.KEYCODE_BACK != keyCode){
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	//这里刷新Message List
    	this.loadMessages();
    }
}
