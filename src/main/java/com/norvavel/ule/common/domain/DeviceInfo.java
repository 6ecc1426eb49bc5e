/*
 * Gathers the device and network facts that requests carry. The ids and cache folders are fixed
 * when the object is built, while the network fields start empty and change only through the
 * setters. deviceinfojson() reads the current values on each call, so the setters must run before
 * the request that needs them.
 */
package com.norvavel.ule.common.domain;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * The device the shop runs on and its network state. deviceinfojson() is the baseInfo that
 * every request carries.
 */
public class DeviceInfo {
	public String pushId = "";
	private final String uuid;
	private final String sessionID;
	private final File internalcachepath;
	private final File externalcachepath;
	private boolean netconnected = true;
	private String netType = "";
	private String apn = "";
	private String extranetworkinfo = "";

	public DeviceInfo(Context context) {
		// A fresh random id on every construction, so it differs each time a new DeviceInfo is
		// made.
		uuid = UUID.randomUUID().toString();
		// The same kind of random id with its four dashes removed, leaving 32 hex characters.
		sessionID = UUID.randomUUID().toString().replace("-", "");
		internalcachepath = context.getCacheDir();
		// getExternalCacheDir can return null when external storage is unavailable, and
		// isSdPresent allows for that.
		externalcachepath = context.getExternalCacheDir();
	}

	public String getUUID() {
		return uuid;
	}

	public String getSessionID() {
		return sessionID;
	}

	public File getInternalcachepath() {
		return internalcachepath;
	}

	public File getExternalcachepath() {
		return externalcachepath;
	}

	public boolean isSdPresent() {
		return externalcachepath != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isNetconnected() {
		return netconnected;
	}

	public void setNetconnected(boolean netconnected) {
		this.netconnected = netconnected;
	}

	/** The type number of ConnectivityManager as text; "1" is Wi-Fi. */
	public void setNetType(String netType) {
		this.netType = netType;
	}

	public boolean isWifiNet() {
		// An empty netType, the starting value, counts as not Wi-Fi.
		return "1".equals(netType);
	}

	public void setAPN(String apn) {
		this.apn = apn;
	}

	public void setExtranetworkinfo(String extranetworkinfo) {
		this.extranetworkinfo = extranetworkinfo;
	}

	public String deviceinfojson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uuid", uuid).put("sessionId", sessionID).put("pushId", pushId)
					.put("model", Build.MODEL).put("osVersion", Build.VERSION.RELEASE)
					.put("netType", netType).put("apn", apn).put("extraNetworkInfo", extranetworkinfo);
		} catch (JSONException e) {
			// put only fails on non-finite numbers
		}
		return json.toString();
	}

	@Override
	public String toString() {
		return deviceinfojson();
	}
}
