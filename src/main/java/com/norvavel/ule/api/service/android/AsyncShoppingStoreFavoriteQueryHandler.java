/*
 * Receives messages on the Looper of the thread that builds the favorite-query service, since _hd
 * is created in that service's field initializer. Each message either becomes a fresh getData call
 * or a task event handed back to the service.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.util.UleLog;

/**
 * 处理异步任务事件与重试消息
 * 
 * 
 */
final class AsyncShoppingStoreFavoriteQueryHandler extends Handler {

    final AsyncShoppingStoreFavoriteQueryService service;

    AsyncShoppingStoreFavoriteQueryHandler(final AsyncShoppingStoreFavoriteQueryService service){
        this.service = service;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // 2046：重试请求，100：任务进度事件
        if (msg.what == 2046) {
            // Errors from the retried request are only logged, so one failed retry does not stop
            // this handler from taking later messages.
            try {
                service.getData();
            }
            catch (final Exception e) {
                UleLog.excaption(e);
            }
        }
        else if (msg.what == 100) {
            // Messages with any other what value fall through and are ignored.
            service.OnHttpTaskEvent(msg);
        }
    }
};
