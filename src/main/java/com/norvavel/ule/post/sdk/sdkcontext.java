/*
 * Holds the SDK's process-wide static state and helpers: server config, device, app info, the
 * current shop user, the image LRU cache, stored preferences and UI dialogs. newSDKConetxtInstance
 * must run first, because preferences, device ids and the cache depend on the context and device
 * it sets. loginOrRegister ties the parts together. It picks or creates the user and saves it,
 * closes the loading dialog, and notifies the activity-result listener with 513. Then it replays
 * every request that queued itself in listQueue after a token failure.
 */
package com.norvavel.ule.post.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.Toast;

import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.post.sdk.device.androiddevice;
import com.norvavel.ule.post.sdk.net.ConnectionChangeReceiver;
import com.norvavel.ule.post.sdk.net.GetCurrentNetworkTimeTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The shop's static context: where the shop server is, the device, the app, the shop user and its
 * login through the host app, the loading dialog, toasts and option dialogs, and the requests
 * waiting for a new login after the server refused the user's token.
 */
public class sdkcontext {
	/** The host's app id of the shop plug-in. */
	public static final String APP_ID = "70001";
	/** The secret the host signs the login data with (Main checks the Sign extra with it). */
	public static final String POSTAPPSECRET = "S70001";
	/** The return code of a request whose user token the server no longer accepts. */
	public static final int ErrorUserToken = 23;
	/**
	 * Name of the private preferences file that holds saved users, keyed by host uid, and the
	 * device UUID.
	 */
	private static final String PREFERENCES = "ule_post_sdk";

	/**
	 * Cache lets loginOrRegister reuse the user saved for the uid; NoCache forces a new one for
	 * the next login only.
	 */
	public enum UseTokenType {
		Cache, NoCache
	}

	public interface OnActivityResultEventLinstener {
		void onActResult(Intent data);

		void onStartUleEvent(int requestCode);
	}

	public interface onUserToknFailEventListener {
		void onUserTokenFailEvent();
	}

	/** Where the shop server is, and what the shop calls itself there. */
	public static class Config {
		public String SERVER_ULE = "http://api.shop.example:18090";
		public String SERVER_APP = "apps";
		public String PPJ_KEY = "index";
		public String marketId = "post";
		public String ClientName = "android";
		public String CHANNEL = "post";
	}

	/** The images the shop shows, by key, in memory. */
	public static class DrawableLruCache extends LruCache<Object, Drawable> {
		/**
		 * Capacity counts entries, since sizeOf is not overridden; newSDKConetxtInstance creates
		 * one holding 64.
		 */
		DrawableLruCache(int size) {
			super(size);
		}

		public Drawable getDrawable(Object key) {
			return get(key);
		}

		public void addDrawable(Object key, Drawable drawable) {
			put(key, drawable);
		}

		public void removeKey(Object key) {
			remove(key);
		}
	}

	public static boolean isRun;
	public static boolean isLoginSelf;
	/** True once the shop user is logged in. */
	public static boolean ISLOADING;
	public static String SRC = "";
	public static String PARAMA = "";
	public static String PUSH_TYPE = "0";
	public static String msgid = "";
	public static String POSTAPPKEY;
	public static String POSTUID = "";
	public static String PostName = "";
	public static String ExtUid = "";
	public static String POSTLOGINTOKEN = "";
	public static String PAY_SESSION_ID;
	/** Network time minus this device's clock, in milliseconds. */
	public static long TIME_DIFF;
	public static UseTokenType currentTokenType = UseTokenType.Cache;
	/**
	 * Requests refused with ErrorUserToken wait here; loginOrRegister copies and empties this
	 * list, then calls each one once.
	 */
	public static List<onUserToknFailEventListener> listQueue = new ArrayList<onUserToknFailEventListener>();
	public static DrawableLruCache lrucache;
	public static Config config = new Config();
	public static AppInfo appinfo;
	public static UserInfo user = new UserInfo();
	public static androiddevice device;

	private static Context context;
	private static OnActivityResultEventLinstener resultLinstener;
	private static ProgressDialog loading;

	/**
	 * Must run before anything reads context, device or appinfo; only the activity's application
	 * context is kept.
	 */
	public static void newSDKConetxtInstance(Activity activity, String appKey, String appSecret, String uleAppKey) {
		context = activity.getApplicationContext();
		device = new androiddevice(context);
		appinfo = new AppInfo();
		appinfo.android_market = config.marketId;
		// The cache survives repeated initialisation, so images already loaded stay cached.
		if (lrucache == null) {
			lrucache = new DrawableLruCache(64);
		}
		new GetCurrentNetworkTimeTask(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GetCurrentNetworkTimeTask.MSG_SUCCESS) {
					// Network time 1000500 against a local 1000000 gives TIME_DIFF = 500 ms; on
					// failure the old value stays (0 at first).
					TIME_DIFF = (Long) msg.obj - System.currentTimeMillis();
				}
			}
		}).start();
	}

	/**
	 * Creates and registers the connectivity receiver; unRegesterBoardCast swallows the
	 * IllegalArgumentException thrown when nothing is registered.
	 */
	public static void initBroadCastReceiver(Context c) {
		ConnectionChangeReceiver.ConnectionChangeReceiverFactory.createConnectionChangeReceiver(c);
		ConnectionChangeReceiver.ConnectionChangeReceiverFactory.regConnectionChangeReceiver(c);
	}

	public static void unRegesterBoardCast(Context c) {
		try {
			ConnectionChangeReceiver.ConnectionChangeReceiverFactory.unRegConnectionChangeReceiver(c);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public static void setOnActivityResultLinstener(OnActivityResultEventLinstener l) {
		resultLinstener = l;
	}

	public static void removeOnActivityResultLinstener() {
		resultLinstener = null;
	}

	/** A result that DummyActivityForResultActy got for a widget. */
	public static void onActivityResult(Intent data) {
		// With no listener registered, the result is dropped.
		if (resultLinstener != null) {
			resultLinstener.onActResult(data);
		}
	}

	/**
	 * Depends on the context set by newSDKConetxtInstance; every call opens the same named file.
	 */
	private static SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as the empty string, which loadUser and getcachedUUID treat as absent.
	 */
	public static String getSharedPreferences(String key) {
		return preferences().getString(key, "");
	}

	public static void setSharedPreferences(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		preferences().edit().putString(key, value).commit();
	}

	public static void removeSharedPreferences(String key) {
		preferences().edit().remove(key).commit();
	}

	/**
	 * Logs the host's user (POSTUID, POSTLOGINTOKEN, PostName) in as the shop user: with a cached
	 * token type the user saved for uid is taken again, otherwise a new one is made from the
	 * host's login. Then Main hears 513 and the requests that waited for the login run again.
	 */
	public static void loginOrRegister(String uid) {
		// A saved user is reused only when its stored token equals the host's current login token.
		// Otherwise a fresh user built from the host login replaces the saved one.
		UserInfo saved = currentTokenType == UseTokenType.Cache ? loadUser(uid) : null;
		if (saved != null && POSTLOGINTOKEN.equals(saved.userToken)) {
			user = saved;
		} else {
			user = new UserInfo();
			user.userID = uid;
			user.userToken = POSTLOGINTOKEN;
			user.userName = PostName;
			user.isBind = "false";
			user.Phone = "";
			user.createTime = System.currentTimeMillis();
			saveUser(uid);
		}
		// Reset to Cache, so a NoCache setting affects only the one login that follows it.
		currentTokenType = UseTokenType.Cache;
		ISLOADING = true;
		// Closes any loading dialog still showing, now that a user exists.
		endLoading();
		if (resultLinstener != null) {
			resultLinstener.onStartUleEvent(513);
		}
		// The queue is copied and cleared before the callbacks run. A listener that fails again
		// and queues itself waits for the next login instead of running again in this loop.
		List<onUserToknFailEventListener> waiting = new ArrayList<onUserToknFailEventListener>(listQueue);
		listQueue.clear();
		for (onUserToknFailEventListener l : waiting) {
			l.onUserTokenFailEvent();
		}
	}

	/** Saves the shop user under the host's user id. */
	public static void saveUser(String uid) {
		// JSONObject.put with a null value leaves the key out, and loadUser reads a missing key
		// back as null.
		JSONObject json = new JSONObject();
		try {
			json.put("userID", user.userID).put("userName", user.userName).put("userToken", user.userToken)
					.put("userMobile", user.userMobile).put("userEmail", user.userEmail).put("Phone", user.Phone)
					.put("isBind", user.isBind).put("createTime", user.createTime);
		} catch (JSONException e) {
			// If serialising fails, nothing is written, so an older saved user for this uid stays.
			return;
		}
		setSharedPreferences(uid, json.toString());
	}

	private static UserInfo loadUser(String uid) {
		String text = getSharedPreferences(uid);
		// No saved text, or text that is not valid JSON, counts as no saved user.
		if (text.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			UserInfo u = new UserInfo();
			u.userID = json.optString("userID", null);
			u.userName = json.optString("userName", null);
			u.userToken = json.optString("userToken", null);
			u.userMobile = json.optString("userMobile", null);
			u.userEmail = json.optString("userEmail", null);
			u.Phone = json.optString("Phone", "");
			u.isBind = json.optString("isBind", "false");
			// A missing createTime reads as 0.
			u.createTime = json.optLong("createTime");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}

	public static void initPaySessionId() {
		// Gives a 32-character hex id: the UUID's 36 characters minus its four hyphens.
		PAY_SESSION_ID = UUID.randomUUID().toString().replace("-", "");
	}

	public static String getSessionID() {
		// Needs device, so newSDKConetxtInstance must have run.
		return device.deviceInfo.getSessionID();
	}

	/** The device's id, kept from its first run. */
	public static String getcachedUUID() {
		// The first generated id is stored under "UUID" and returned on every later call, even if
		// the device would now produce another one.
		String uuid = getSharedPreferences("UUID");
		if (uuid.length() == 0) {
			uuid = device.deviceInfo.getUUID();
			setSharedPreferences("UUID", uuid);
		}
		return uuid;
	}

	public static void startLoading(Context c) {
		// Only one loading dialog at a time; a call while one is showing does nothing.
		if (loading != null && loading.isShowing()) {
			return;
		}
		try {
			// If showing throws, loading stays null, so endLoading has nothing to dismiss and the
			// next call tries again.
			loading = ProgressDialog.show(c, null, "加载中…", true, true);
		} catch (RuntimeException e) {
			loading = null;
		}
	}

	public static void endLoading() {
		if (loading != null) {
			try {
				loading.dismiss();
			} catch (RuntimeException e) {
				// its window is gone already
			}
			// Cleared even when dismiss threw, so startLoading can show a new dialog.
			loading = null;
		}
	}

	public static void openToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	public static void openOptionsDialog(Context c, String title, String message, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton("确定", ok).show();
	}

	public static void openOptionsDialog(Context c, String title, String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel).show();
	}

	/**
	 * A one-button dialog whose OK only closes it, since its listener is null.
	 */
	public static void openOptionsDialogTip(Context c, String title, String message) {
		openOptionsDialog(c, title, message, null);
	}
}
