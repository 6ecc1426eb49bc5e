/*
 * Stores the logged-in user's values in a private SharedPreferences file and reads them back; each
 * getter gives an empty string when its value is absent. Every getInstance returns a new object,
 * but all of them read the same file through the application context, so a change written by one
 * is seen by the others. The static init, handleLoginResult and handleLogout write the file; the
 * instance getters only read it.
 */
package com.veltelio.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The logged-in user of the subscription plug-in, kept in its preferences. The host hands the
 * login over in the extras of the launch intent and of the LOGIN result: Uid, LoginToken, ExtUid,
 * Sign, Mobile and LOGIN_SECKEY. An empty uid is a guest.
 */
public class UserSession {
	private static final String PREFS = "com.veltelio.android.session";
	private static final String[] KEYS = { "Uid", "LoginToken", "ExtUid", "Sign", "Mobile" };

	private final SharedPreferences prefs;

	private UserSession(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static UserSession getInstance(Context context) {
		return new UserSession(context);
	}

	/** The launch intent replaces the stored user: a launch without Uid is a guest's. */
	public static void init(Activity activity, Intent intent) {
		SharedPreferences.Editor editor = getInstance(activity).prefs.edit();
		for (String key : KEYS) {
			// Every key is written, so an extra missing from the intent clears the stored value
			// rather than keeping the old one.
			editor.putString(key, value(intent, key));
		}
		// commit writes synchronously, so the new user can be read as soon as init returns.
		editor.putString("LOGIN_SECKEY", value(intent, "LOGIN_SECKEY")).commit();
	}

	public static void handleLoginResult(Activity activity, Intent data) {
		SharedPreferences.Editor editor = getInstance(activity).prefs.edit();
		for (String key : KEYS) {
			editor.putString(key, value(data, key));
		}
		editor.putString("LOGIN_SECKEY", value(data, "LOGIN_SECKEY")).commit();
	}

	public static void handleLogout(Context context, Intent intent) {
		SharedPreferences.Editor editor = getInstance(context).prefs.edit();
		for (String key : KEYS) {
			// Only the five keys are cleared; LOGIN_SECKEY keeps its value.
			editor.putString(key, "");
		}
		editor.commit();
	}

	private static String value(Intent intent, String key) {
		String value = intent == null ? null : intent.getStringExtra(key);
		// A null intent or a missing extra gives an empty string, never null.
		return value == null ? "" : value;
	}

	public String getUid() {
		return prefs.getString("Uid", "");
	}

	public String getUserId() {
		return getUid();
	}

	public String getLoginToken() {
		return prefs.getString("LoginToken", "");
	}

	public String getExtUid() {
		return prefs.getString("ExtUid", "");
	}

	public String getSign() {
		return prefs.getString("Sign", "");
	}

	public String getPhone() {
		return prefs.getString("Mobile", "");
	}

	public String getSecKey() {
		return prefs.getString("LOGIN_SECKEY", "");
	}
}
