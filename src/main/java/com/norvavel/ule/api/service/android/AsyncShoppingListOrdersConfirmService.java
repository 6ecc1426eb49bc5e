/*
 * Confirms an order asynchronously behind a memory and database cache. getCache tries memory, then
 * the database, and passes unexpired hits to Complete; otherwise execute starts an HTTP task that
 * reports through OrdersConfirmMessageHandler into OnHttpTaskEvent. saveToCache stores each fresh
 * result in both caches. Error either schedules an OrdersConfirmRetryTask, whose message reruns
 * getData on the handler thread, or tells the listener Failure when no expired copy was served.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingListOrderConfirmService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;

/**
 * 订单下单服务接口
 */
public class AsyncShoppingListOrdersConfirmService extends ShoppingListOrderConfirmService{
    private static final String TAG = "AsyncShoppingListOrdersConfirmService";
    Handler httpTaskHandler;
    
    public AsyncShoppingListOrdersConfirmService(String URL, AppInfo appInfo,
                                                 UserInfo user, DeviceInfo deviceInfo,String channel,String ccsource,String cm,String spm) {
        // The fixed order-confirm URL constant is passed to the parent ahead of the caller's URL.
        super(ConstData.API_URL_orderConfirm,URL, appInfo, user, deviceInfo,channel,ccsource,cm,spm);
        // Created here, so the handler binds to the Looper of the constructing thread and all
        // callbacks run there.
        httpTaskHandler=new OrdersConfirmMessageHandler(this);
    }


    /**
     * 异步回调方法
     */
    final void OnHttpTaskEvent(Message m){
        // arg1 from the HTTP task selects Start, Progress, Error or Complete for 2, 5, 4 and 3 in
        // reverse order of listing; other values do nothing.
        httptaskresult httpTaskResult=(httptaskresult) m.obj;
        switch (m.arg1){
            case 3:
                this.Progress(httpTaskResult);
                break;
            case 4:
                this.Error(httpTaskResult);
                break;
            case 5:
                this.Complete(httpTaskResult);
                break;
            case 2:
                this.Start(httpTaskResult);
                break;
        }
    }

    /**
     * 从数据库读缓存
     */
    private boolean getFromDb(String key){
        boolean bool=false;
        CacheDatabaseObj obj= DataDbCacheProvider.get(key);
        if (obj!=null){
            // Restores encoding, length, type, response code and message from the row so consumers
            // see a full result.
            httptaskresult result = new httptaskresult(this.config,obj.data);
            result.contentEncode=obj.encode;
            result.contentLength=obj.length;
            result.contentType=obj.type;
            result.responseCode=obj.ret_code;
            result.Message=obj.msg;
            // The stored expiry number is compared as a string, the same form used as the memory
            // cache's key.
            if (this.isExpired(String.valueOf(obj.expired))){
                //过期后，将其从缓存中删除
                DataDbCacheProvider.remove(key);
            }else{
                UleLog.info(TAG, "GET data from database cache");
                Complete(result);
                //同时存在memory中！
                super.saveToCache(obj.expired, result);
                bool=true;
            }
        }
        return bool;
    }
    /**
     * 存缓存到数据库中
     */
    private void saveToDb(long expired,httptaskresult result){
        CacheDatabaseObj obj=new CacheDatabaseObj();
        obj.data=(String) result.Response;
        obj.key=key;
        obj.expired=expired;
        obj.ret_code=result.responseCode;
        obj.msg=result.Message;
        obj.length=result.contentLength;
        obj.type=result.contentType;
        obj.encode=result.contentEncode;
        // myExpired means a row already exists, so it is updated rather than put.
        if (myExpired){
            //已过期，更新一下缓存
            DataDbCacheProvider.update(obj);
        }else{
            DataDbCacheProvider.put(obj);
        }
    }

    @Override
    public void Error(httptaskresult o) {
        // Each failure spends one retry while _retryAble is set and _count is positive; a new
        // Timer runs OrdersConfirmRetryTask after _delay.
        if(_retryAble&&_count>0){
            _count--;
            Timer timer=new Timer();
            timer.schedule(new OrdersConfirmRetryTask(this), _delay);
        }else{
            // With myExpired set the caller has already had expired data through Complete, so the
            // failure is not reported.
            if(serviceLinstener!=null&&!myExpired){
                //如果有过期缓存，读取缓存时已回调过Complete方法，此时失败则应该忽略；否则需回调Failure方法
                serviceLinstener.Failure(o);
            }
        }
    }

    /**
     * 获取异步数据的handler
     */
    public Handler GetHttpTaskHandler()
    {
        return this.httpTaskHandler;
    }

    @Override
    protected void execute(Configitem c) {
        // 创建一个异步任务根据底层操作的步骤添加进入异步任务执行列表，根据需要设定回调入口的handler
        try {
            // Passing this service's handler makes the task's events return as message 100 to
            // OrdersConfirmMessageHandler.
            runablehttptask4ule runablehttptask = new runablehttptask4ule(getExcecutor(),this.GetHttpTaskHandler(), c);
            runablehttptask.start();
        } catch (httptaskException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    protected boolean getCache(String key) {
        try {
            // The map's first key is read as the expiry string and its value as the cached result.
            HashMap<String,httptaskresult> data = DataMemoryCacheProvider.get(key);
            if (data!=null){
                Iterator iterator = data.keySet().iterator();
                String k=(String) iterator.next();
                httptaskresult result=(httptaskresult) data.get(k);
                if (result!=null){
                    if (this.isExpired(k)){
                        //过期后，将其从缓存中删除
                        DataMemoryCacheProvider.remove(key);
                        // An expired memory hit is removed and the database is tried; an empty map
                        // makes next throw, and the catch also falls through to the database.
                        return getFromDb(key);
                    }else{
                        UleLog.info(TAG, "GET data from memory cache");
                        Complete(result);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getFromDb(key);
    }

    @Override
    protected void saveToCache(long expired, httptaskresult result) {
        super.saveToCache(expired, result);
        // Memory is written first, then the database row, using the key built for this request.
        saveToDb(expired, result);
    }

    @Override
    protected void setCacheByProperties() {
        Properties p = new Properties();
        // If the assets file is absent, nothing is loaded and the default cache string is used.
        InputStream is=this.getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(is!=null)p.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.cache=p.getProperty(this.getClass().getName(),"0#-1#0");
    }
}
