/*
 * Writes a message to the debug log under the tag veltelio; a null message prints as null.
 */
package com.veltelio.android.log;

import android.util.Log;

/** The subscription plug-in's log. */
public class AppLog {
	public static void log(String msg) {
		Log.d("veltelio", String.valueOf(msg));
	}
}
