/*
 * Writes debug lines to the platform log through one shared instance, which getMyLog creates on
 * first use and then keeps; a null message is logged as the text "null".
 */
package com.welvotec.yztdplug.untils;

import android.content.Context;
import android.util.Log;

/** The delivery plug-in's log. */
public class MyLog {
	private static MyLog mMyLog;

	public static MyLog getMyLog(Context context) {
		if (mMyLog == null) {
			mMyLog = new MyLog();
		}
		return mMyLog;
	}

	public void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
