/*
 * Android Handler for the order confirm service: message 2046, posted by OrdersConfirmRetryTask,
 * reruns getData, and message 100 forwards HTTP task events to OnHttpTaskEvent; failures in
 * getData are printed as stack traces.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

//异步方式时，定时器接受处理信息的方法
class OrdersConfirmMessageHandler extends Handler {
    final AsyncShoppingListOrdersConfirmService service;
    OrdersConfirmMessageHandler(AsyncShoppingListOrdersConfirmService s){
        service=s;
    }


    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        //2046: 重试请求; 100: http任务事件
        if(m.what==2046){
            try {
                service.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(m.what==100){
            service.OnHttpTaskEvent(m);
        }
    }

}
