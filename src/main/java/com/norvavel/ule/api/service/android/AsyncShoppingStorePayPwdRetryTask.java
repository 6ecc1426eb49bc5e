/*
 * Runs once on a java.util.Timer thread and only queues code 2046 on the service's handler, so the
 * actual retry happens on the handler's thread.
 */
package com.norvavel.ule.api.service.android;

import android.os.Message;

import com.norvavel.ule.util.UleLog;

import java.util.TimerTask;

/**
 * 定时器重试任务
 * 
 * 
 */
class AsyncShoppingStorePayPwdRetryTask extends TimerTask {

    final AsyncShoppingStorePayPwdService service;

    AsyncShoppingStorePayPwdRetryTask(final AsyncShoppingStorePayPwdService service){
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // 2046：重试请求
            final Message msg = service._hd
                    .obtainMessage(2046);
            // The message obtained from _hd is already bound to it, so sendMessage delivers it to
            // handleMessage.
            service._hd.sendMessage(msg);
        }
        catch (final Exception e) {
            UleLog.excaption(e);
        }
    }
};
