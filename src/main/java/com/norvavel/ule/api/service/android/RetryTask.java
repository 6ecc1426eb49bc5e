/*
 * Runs on the Timer's thread once a failed request's delay has passed, and sends message 2046 to
 * the service's handler so that getData is retried on the handler's looper thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

class RetryTask extends TimerTask {

    final AsyncShoppingGetCategoryService service;

    RetryTask(AsyncShoppingGetCategoryService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        // Catching here keeps an exception from stopping the Timer's thread.
        try {
            Message msg =
                    this.service._hd.obtainMessage(2046);

            this.service._hd.sendMessage(msg);

        } catch (Exception e) {
            UleLog.excaption(e);
        }
    }

}
