/*
 * A Handler bound to the creating thread's Looper that feeds retry requests and HTTP task events
 * into one AsyncShoppingGetCategoryService, so all of them run on that thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

class TaskHandler extends Handler {

    final AsyncShoppingGetCategoryService service;

    TaskHandler(AsyncShoppingGetCategoryService service) {
        super();
        this.service = service;
    }

    // 2046 asks for a retry of the request, 100 carries http task events
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        if (msg.what == 2046) {
            // getData failures are logged here instead of propagating out of the looper's
            // dispatch.
            try {
                this.service.getData();
            } catch (Exception e) {
                UleLog.excaption(e);
            }
        } else if (msg.what == 100) {
            this.service.OnHttpTaskEvent(msg);
        }

    }

}
