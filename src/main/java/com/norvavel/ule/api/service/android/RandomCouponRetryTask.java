/*
 * Started by the Timer that Error schedules, it posts message 2046 to the service's handler, so
 * the retry itself runs getData on that handler's looper thread rather than the Timer thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class RandomCouponRetryTask extends TimerTask {
    final AsyncShoppingGetRandomCouponService service;

    RandomCouponRetryTask(AsyncShoppingGetRandomCouponService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Message msg = service._hd.obtainMessage(2046);
            service._hd.sendMessage(msg);
        } catch (Exception e) {
            UleLog.excaption(e);
        }
    }
}
