/*
 * Forwards messages that arrive on this Handler's thread to its AsyncShoppingViewCartService: what
 * 2046 reruns getData, logging any exception instead of letting it escape, and what 100 goes to
 * OnHttpTaskEvent. Any other code is dropped.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class AsyncShoppingViewCartHandler extends Handler {
	final AsyncShoppingViewCartService service;

	AsyncShoppingViewCartHandler(AsyncShoppingViewCartService m_searchservice) {
		super();
		this.service = m_searchservice;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 2046: delayed retry, 100: http task event
		if (msg.what == 2046) {
			try {
				service.getData();
			} catch (Exception ex) {
				UleLog.excaption(ex);
			}
		} else if (msg.what == 100) {
			service.OnHttpTaskEvent(msg);
		}
	}
}
