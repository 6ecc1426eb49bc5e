/*
 * Performs one service request asynchronously, trying a memory cache, then a database cache, and
 * only then starting an http task. getCache reads memory and hands off to getFromDb, which
 * completes from a stored row and copies it into memory. saveToCache stores each new result in
 * both places. The Handler _hd receives both task messages and retry signals, so Start, Progress,
 * Error and Complete all run on the thread whose Looper it bound to. Construction therefore has to
 * happen on a thread with a Looper.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingStoreFavoriteDelService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;

public class AsyncShoppingStoreFavoriteDelService extends ShoppingStoreFavoriteDelService
{

    private static final String TAG = "AsyncShoppingStoreFavoriteDelService";

    public AsyncShoppingStoreFavoriteDelService(String cookies, AppInfo app,
            UserInfo user, DeviceInfo device,String method,String parameter10, String parameter3, String parameter4,
            String parameter5,String t) {
        super(cookies, app, user, device,method,parameter10, parameter3, parameter4, parameter5, t);  

    }

    // 2046: retry request, 100: http task event
    Handler _hd=new Handler(){
        // Because _hd was constructed with no Looper, this runs on the Looper of the thread that
        // created the service. A 2046 message triggers another getData, and a 100 message carries
        // a task event.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==2046)
            {
                try{
                    // The qualified this names the enclosing service rather than the anonymous
                    // Handler. It calls the same getData that an unqualified call would.
                    AsyncShoppingStoreFavoriteDelService.this.getData();
                }catch(Exception ex){
                    UleLog.excaption(ex);
                }
            }else if(msg.what==100){
                OnHttpTaskEvent(msg);
            }
        }
    };

    /**
     * Dispatches an http task event by its stage (arg1).
     * @param msg
     */
    final void OnHttpTaskEvent(Message msg)
    {
        // The cast is done up front, so even an unhandled stage must carry an httptaskresult or
        // null. arg1 2 starts, 3 reports progress, 4 errors, 5 completes, and other values are
        // ignored.
        httptaskresult res=(httptaskresult) msg.obj;					 
        switch(msg.arg1)
        {
        case 2:
            Start(res);
            break;
        case 3:
            Progress(res);
            break;
        case 4:
            Error(res);
            break;
        case 5:
            Complete(res);break;				
        }
    }
    
    /**
     * The row is turned into an httptaskresult before its expiry is checked. An expired row is
     * deleted and false returned, and no row at all also gives false.
     */
    private boolean getFromDb(String key) {
        CacheDatabaseObj objDb=DataDbCacheProvider.get(key);

        if(objDb!=null)
        {
            httptaskresult res0=new httptaskresult(config, objDb.data);
            res0.contentEncode= objDb.encode;
            res0.contentLength= objDb.length;
            res0.contentType= objDb.type;
            res0.responseCode= objDb.ret_code;
            res0.Message= objDb.msg;
            if (isExpired(String.valueOf(objDb.expired)))
            {
                DataDbCacheProvider.remove(key);
                return false;
            }
            else
            {
                UleLog.info(TAG, "GET data from database cache");  
                Complete(res0);
                // super.saveToCache is used so the row returns to memory only, with its original
                // expiry. Calling the override would write the row back into the database too.
                super.saveToCache(objDb.expired, res0);
                return true;
            }

        }
        return false;
    }
    
        
        /**
         * save data to the database cache.
         * @param expired
         * @param response
         */
        private void saveToDb(long expired, httptaskresult response)
        {
            // The row takes its key from the inherited key field rather than from any cache key
            // argument. Casting Response to String throws ClassCastException for other body types.
            CacheDatabaseObj obj = new CacheDatabaseObj();
            obj.data = (String) response.Response;
            obj.key = key;
            obj.expired = expired;
            obj.ret_code = response.responseCode;
            obj.msg = response.Message;
            obj.length = response.contentLength;
            obj.type =  response.contentType;
            obj.encode = response.contentEncode;
            
            // If myExpired is set, the existing row is updated. Otherwise a new one is put.
            // Nothing in this class assigns the flag.
            if (myExpired)
            {
                DataDbCacheProvider.update(obj);
            }
            else
            {
                DataDbCacheProvider.put(obj);
            }
        }


    @SuppressWarnings("unused")
    @Override
    public void Error(httptaskresult result)
    {
        // A retry happens only while _retryAble is true and _count is positive, and each one
        // lowers _count by one. For example, starting at 3 with no reset elsewhere gives three
        // retries before Failure.
        if (_retryAble && _count>0) 
        {
            _count--;
            // A new Timer fires after _delay and posts 2046 to _hd, so getData runs on the
            // Handler's thread and not on the Timer's.
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(new java.util.TimerTask() 
            {
                @Override
                public void run() 
                {
                    try {
                        Message msg=_hd.obtainMessage(2046);
                        _hd.sendMessage(msg);
                    }
                    catch (Exception e) 
                    {
                        UleLog.excaption(e);
                    }									 
                }
            }, _delay);
        }
        else 
        {
            // Once retries are off or spent, the result goes to serviceLinstener if one is set.
            // Otherwise nothing is reported.
            if (serviceLinstener != null)
                serviceLinstener.Failure(result);
        }
    }

    /**
     * Exposed so execute can give the task this Handler, and the task's messages then come back
     * through handleMessage.
     */
    public Handler GetHttpTaskHandler()
    {
        return _hd;
    }

    @Override
    protected void execute(Configitem item) {

        try{	
            // The task uses the inherited executor plus _hd and the request item. A
            // httptaskException from building or starting it is only logged.
            runablehttptask4ule task=new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),item);
            task.start();
        }catch(httptaskException ex){
            UleLog.excaption(ex);
        }
    }

    @Override
    protected boolean getCache(String cacheKey) {
        try{
            // The first key of the memory map is the entry's expiry string, the same form
            // getFromDb makes with String.valueOf. An expired entry is removed before the database
            // is tried. A null map, a null value or any exception, such as next() on an empty map,
            // falls through to getFromDb.
            HashMap<String,httptaskresult> map = DataMemoryCacheProvider.<httptaskresult>get(cacheKey);
            if(map != null){
                //process cache data
                String key=map.keySet().iterator().next();
                httptaskresult obj0 = (httptaskresult)map.get(key); 
                if (obj0 != null) {
                    if (isExpired(key))
                    {
                        DataMemoryCacheProvider.remove(cacheKey);	                   
                        return getFromDb(cacheKey);
                    }
                    else
                    {
                        UleLog.info(TAG, "GET data from memory cache");
                        Complete(obj0); return true;
                    }
                }
            }
        }catch(Exception ex){
            UleLog.excaption(ex);
        }	    
        return getFromDb(cacheKey);
    }



    @Override
    protected void saveToCache(long expired,httptaskresult result) {
        // Memory is saved before the database, so one call keeps both layers that getCache reads
        // in step.
        super.saveToCache(expired, result);  
        saveToDb(expired, result);
    }

}
