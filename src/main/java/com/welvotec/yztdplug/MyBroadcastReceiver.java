/*
 * Reads the "msg" string extra of an intent as JSON and logs each of six known message fields
 * under one tag, skipping fields the object lacks; it is a plain class, so a caller must invoke
 * onReceiver itself.
 */
package com.welvotec.yztdplug;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class MyBroadcastReceiver {

	public void onReceiver(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		// A missing or malformed msg extra throws while parsing and ends in the empty catch, so
		// nothing is logged.
		try {
			JSONObject msgObject = new JSONObject(msg);
			if(msgObject.has("MSG_ID")){
				Log.d("接收消息", "MSG_ID="+msgObject.getString("MSG_ID"));
			}
			if(msgObject.has("MSG_TYPE")){
				Log.d("接收消息", "MSG_TYPE="+msgObject.getString("MSG_TYPE"));
			}
			if(msgObject.has("MSG_CONTENT")){
				Log.d("接收消息", "MSG_CONTENT="+msgObject.getString("MSG_CONTENT"));
			}
			if(msgObject.has("MSG_DEST")){
				Log.d("接收消息", "MSG_DEST="+msgObject.getString("MSG_DEST"));
			}
			if(msgObject.has("MSG_TITLE")){
				Log.d("接收消息", "MSG_TITLE="+msgObject.getString("MSG_TITLE"));
			}
			if(msgObject.has("MSG_CTIME")){
				Log.d("接收消息", "MSG_CTIME="+msgObject.getString("MSG_CTIME"));
			}
		} catch (Exception e) {
		}
	}

}
