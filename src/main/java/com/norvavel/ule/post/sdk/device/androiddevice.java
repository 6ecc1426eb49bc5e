/*
 * Holds the application context and a DeviceInfo built from it once, in the constructor.
 */
package com.norvavel.ule.post.sdk.device;

import android.content.Context;

import com.norvavel.ule.common.domain.DeviceInfo;

/** The device the shop runs on; deviceInfo goes with every request. */
public class androiddevice {
	public DeviceInfo deviceInfo;
	private final Context context;

	public androiddevice(Context context) {
		// Keeps the application context, not the one passed in, so a short-lived context is not
		// retained.
		this.context = context.getApplicationContext();
		deviceInfo = new DeviceInfo(this.context);
	}

	public Context context() {
		return context;
	}
}
