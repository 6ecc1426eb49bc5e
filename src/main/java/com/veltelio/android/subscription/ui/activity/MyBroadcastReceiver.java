/*
 * Handles logout broadcasts and logs the fields of a JSON message carried in the "msg" extra. A
 * logout runs only when the "LoginToken" extra equals the session's stored token after
 * TokenEncoder.encode. The msg parsing that follows runs for every intent, whatever its action.
 */
package com.veltelio.android.subscription.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import com.veltelio.android.session.UserSession;
import com.evtemex.android.util.codec.TokenEncoder;

/**
 * 广播接收者
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	/** Log 标签 */
	public String logTag = "MyBroadcastReceiver TAG";
	/** Context */
	public Context context;

	/**
	 * onReceive
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();
		System.out.println("action is " + action);

		if ("com.talvilix.tordarel.android.logout".equals(action)) {
			String loginToken = intent.getStringExtra("LoginToken");

			// 不输出令牌内容
			System.out.println("loginToken received: " + (loginToken != null));

			UserSession session = UserSession.getInstance(context);
			String tokenStr = session.getLoginToken();

			tokenStr = TokenEncoder.encode(tokenStr);

			// A missing LoginToken extra never equals the encoded token, so it does not log the
			// user out.
			if (tokenStr.equals(loginToken)) {
				UserSession.handleLogout(context, intent);
			}
		}

		String msg = intent.getStringExtra("msg");
		System.out.println("msg is " + msg);
		try {
			// A missing or non-JSON msg throws here; the catch prints the stack trace and nothing
			// else is done.
			JSONObject JsonObject = new JSONObject(msg);
			// Each of the six keys is only logged when present; none of them changes any state.
			if (JsonObject.has("MSG_ID")) {
				String MSG_ID = JsonObject.getString("MSG_ID");
				Log.d(this.logTag, "MSG_ID = " + MSG_ID);
			}

			if (JsonObject.has("MSG_TYPE")) {
				String MSG_TYPE = JsonObject.getString("MSG_TYPE");
				Log.d(this.logTag, "MSG_TYPE = " + MSG_TYPE);
			}

			if (JsonObject.has("MSG_CONTENT")) {
				String MSG_CONTENT = JsonObject.getString("MSG_CONTENT");
				Log.d(this.logTag, "MSG_CONTENT = " + MSG_CONTENT);
			}

			if (JsonObject.has("MSG_DEST")) {
				String MSG_DEST = JsonObject.getString("MSG_DEST");
				Log.d(this.logTag, "MSG_DEST = " + MSG_DEST);
			}

			if (JsonObject.has("MSG_TITLE")) {
				String MSG_TITLE = JsonObject.getString("MSG_TITLE");
				Log.d(this.logTag, "MSG_TITLE = " + MSG_TITLE);
			}

			if (JsonObject.has("MSG_CTIME")) {
				String MSG_CTIME = JsonObject.getString("MSG_CTIME");
				Log.d(this.logTag, "MSG_CTIME = " + MSG_CTIME);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
