/*
 * Holds process-wide static settings that other classes read and write, plus two helpers.
 * getDpiMode maps the density code in Constants to a drawable folder name. init replaces the
 * default log level with the value from the client configuration, and it keeps 7 if reading or
 * parsing that value throws anything.
 */
package com.peldelia.emp.client.manager;

import android.os.Build;
import android.util.DisplayMetrics;

import com.peldelia.emp.client.core.Constants;

public class GlobalManager {
	/***全局变量**/
	public static boolean isDebugMode;      // 运行模式 true是debug模式
	public static int logLevel = 7;// log打印级别
	public static boolean isInBackground = false;
	public static float dpProportion;		  
	public static float spProportion; 		  
	/**
	 * The base width in dp is 367 when the device manufacturer equals "xiaomi" (ignoring case) and
	 * 360 otherwise. It is fixed once, when the class loads.
	 */
	public static float baseDpX = "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)? 367f: 360f;  
	public static float baseDpY = 640f;  
	public static String currUrl;    				  //当前展示的URL地址
	public static boolean isJSDebugEnable;//js调试是否开启
	public static boolean isConnectJSDebugServer;//js调试服务是否开启
	
	/**
	 * 获取dpi-level
	 * @return
	 */
	public static String getDpiMode() {
		String dpiMode = null;
		switch (Constants.DPI_CODE) {
		case DisplayMetrics.DENSITY_LOW:
			dpiMode = "drawable-lhdpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			dpiMode = "drawable-mhdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dpiMode = "drawable-hdpi";
			break;
		default:
			break;
		}
		// Any density other than low, medium or high leaves the result null, so callers must
		// handle null.
		return dpiMode;
	}

	public static void init() {
		try {
			logLevel = Integer.parseInt(ConfigManager.getClientConfig().getLogLevel());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
