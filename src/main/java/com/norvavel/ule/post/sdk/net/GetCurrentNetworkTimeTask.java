/*
 * Background thread that asks an SNTP server for the time and reports to the Handler given at
 * construction. It sends MSG_SUCCESS with milliseconds boxed in obj, or MSG_FAILURE with no
 * payload.
 */
package com.norvavel.ule.post.sdk.net;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

/**
 * 获取网络时间.
 * 
 */
public class GetCurrentNetworkTimeTask extends Thread {

	/** 失败. */
	public static final int MSG_FAILURE = 0;// 失败
	/** 成功. */
	public static final int MSG_SUCCESS = 1;// 成功
	private Handler _h;

	/**
	 * @param h
	 *            接收结果消息的Handler
	 */
	public GetCurrentNetworkTimeTask(Handler h) {
		super();
		this._h = h;
	}

	/**
	 * 发送失败消息.
	 */
	private void sendFailureMessage() {
		Message msg = _h.obtainMessage(MSG_FAILURE);
		msg.sendToTarget();
	}

	/**
	 * 发送成功消息.
	 * 
	 * @param time
	 *            消息
	 */
	private void sendSuccessMessage(long time) {
		Message msg = _h.obtainMessage(MSG_SUCCESS);
		msg.obj = time;
		msg.sendToTarget();

	}

	/**
	 * 请求NTP时间并发送结果消息.
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		SntpClient sntpClient = new SntpClient();
		if (sntpClient.requestTime("pool.ntp.org", 30000)) {
			// Adds the time elapsed since the reply to the NTP time. nanoTime/1000 gives
			// microseconds, and the difference /1000 gives milliseconds. For example, a reference
			// of 5,000,000 and a current value of 7,000,000 add 2,000 ms.
			long now = sntpClient.getNtpTime() + (System.nanoTime() / 1000
					- sntpClient.getNtpTimeReference()) / 1000;
			sendSuccessMessage(now);
			Date date = new Date(now);
			System.out.println("Time from net: " + date.toString());

		} else {
			sendFailureMessage();
		}
	}
}
