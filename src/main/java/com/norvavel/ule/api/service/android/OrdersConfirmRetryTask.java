/*
 * Timer task scheduled by AsyncShoppingListOrdersConfirmService.Error; it runs on the Timer thread
 * and posts message 2046 to the service's handler, moving the retried getData onto that handler's
 * thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import java.util.TimerTask;

class OrdersConfirmRetryTask extends TimerTask {
    final AsyncShoppingListOrdersConfirmService service;
    OrdersConfirmRetryTask(AsyncShoppingListOrdersConfirmService s){
        service=s;
    }

    @Override
    public void run() {
        try {
            //发送重试消息
            Message message=service.httpTaskHandler.obtainMessage(2046);
            service.httpTaskHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
