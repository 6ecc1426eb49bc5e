/*
 * Handles messages for an AsyncShoppingGetRandomCouponService on its creating looper. what 2046
 * from RandomCouponRetryTask calls getData and logs any exception; what 100 goes to
 * OnHttpTaskEvent; anything else is dropped.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class RandomCouponHandler extends Handler {
    final AsyncShoppingGetRandomCouponService service;

    RandomCouponHandler(AsyncShoppingGetRandomCouponService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 2046: retry request, 100: http task event
        if(msg.what == 2046)
        {
            try {
                service.getData();
            } catch (Exception e) {
                UleLog.excaption(e);
            }
        }
        else if(msg.what == 100)
        {
            service.OnHttpTaskEvent(msg);
        }
    }
}
