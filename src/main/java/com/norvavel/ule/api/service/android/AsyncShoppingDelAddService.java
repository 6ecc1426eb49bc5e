/*
 * Runs the shopping delete-address request asynchronously on Android, with a memory cache and a
 * database cache layered over the base service. getCache answers from memory, or else from a
 * database row that is still fresh, and completes the request on the spot. saveToCache writes both
 * caches. Network events come back from the http task through taskHandler and are routed to the
 * lifecycle callbacks. Errors are retried after _delay until _count is used up. After that the
 * listener hears Failure only when myExpired is false. The cache setting is read from a bundled
 * properties file.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingDelAddService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;

public  class AsyncShoppingDelAddService extends ShoppingDelAddService{

    private static final String TAG = "AsyncShoppingDelAddService";

    // 2046: retry scheduled by Error(); 100: event posted by the http task
    Handler taskHandler = new Handler() {
        // The Handler is created with no Looper argument, so it must be built on a thread that has
        // one, and its messages are handled there.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2046) {
                try {
                    // Message 2046 reissues the request from scratch on the handler's thread.
                    getData();
                } catch (Exception e) {
                    UleLog.excaption(e);
                }
            } else if (msg.what == 100) {
                OnHttpTaskEvent(msg);
            }

        };
    };

    /**
     * arg1 codes 2, 3, 4 and 5 map to Start, Progress, Error and Complete; anything else is
     * dropped. msg.obj is cast to httptaskresult.
     */
    final void OnHttpTaskEvent(android.os.Message msg) {
        httptaskresult ret = (httptaskresult) msg.obj;
        switch (msg.arg1) {
            case 2:
                Start(ret);
                break;
            case 3:
                Progress(ret);
                break;
            case 4:
                Error(ret);
                break;
            case 5:
                Complete(ret);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when a database row exists and has not expired; in that case Complete has
     * already been called. An expired row is removed so it cannot be served later.
     */
    private boolean getFromDb(String key){
        boolean b=false;
        CacheDatabaseObj o=DataDbCacheProvider.get(key);
        if(o!=null){
            httptaskresult ret=new httptaskresult(config,o.data);
            ret.contentEncode=o.encode;
            ret.contentLength=o.length;
            ret.contentType=o.type;
            ret.responseCode=o.ret_code;
            ret.Message=o.msg;
            // String.valueOf matches the string expiry form that isExpired also receives from the
            // memory cache.
            if(isExpired(String.valueOf(o.expired)))DataDbCacheProvider.remove(key);
            else{
                UleLog.info(TAG,"GET data from database cache");
                Complete(ret);
                // Uses the base saveToCache to refill memory only; the override would also write
                // this row back to the database.
                super.saveToCache(o.expired, ret);
                b=true;
            }
        }
        return b;
    }

    /**
     * Copies the response, cast to String, and its code, message, length, type and encoding into a
     * row keyed by the service key.
     */
    private void saveToDb(long expired,httptaskresult ret){
        CacheDatabaseObj o=new CacheDatabaseObj();
        o.data=(String)ret.Response;
        o.key=key;
        o.expired=expired;
        o.ret_code=ret.responseCode;
        o.msg=ret.Message;
        o.length=ret.contentLength;
        o.type=ret.contentType;
        o.encode=ret.contentEncode;
        // When myExpired is set, the existing row is updated; otherwise a new row is put.
        if(myExpired)DataDbCacheProvider.update(o);
        else DataDbCacheProvider.put(o);
    }

    @Override
    public void Error(httptaskresult ret) {
        // Retries are counted down by _count; each error while _retryAble holds and _count is
        // positive schedules one more attempt.
        if (_retryAble && _count > 0) {
            _count--;
            // The Timer thread only posts message 2046 after _delay milliseconds, so getData runs
            // on the handler's thread.
            new Timer().schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    try {
                        android.os.Message msg = taskHandler.obtainMessage(2046);
                        taskHandler.sendMessage(msg);
                    } catch (Exception e) {
                        UleLog.excaption(e);
                    }
                }
            }, _delay);
        } else {
            // Once retries are exhausted, Failure is reported only when myExpired is false.
            if (this.serviceLinstener != null&&myExpired==false) {
                this.serviceLinstener.Failure(ret);
            }
        }
    }

    public Handler GetHttpTaskHandler() {
        return taskHandler;
    }


    public AsyncShoppingDelAddService(String server, AppInfo appinfo, UserInfo userinfo, DeviceInfo deviceinfo, String clmID, String marketID, String baseInfo, String userID, String addressId){
        super(server,appinfo,userinfo,deviceinfo,clmID,marketID,baseInfo,userID,addressId);
    }

    @Override
    protected void execute(Configitem config) {
        try {
            new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config).start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    @Override
    protected boolean getCache(String key) {
        try{
            // Memory entries are one-entry maps from an expiry string to a result; only the first
            // key is examined.
            HashMap<String,httptaskresult> m= DataMemoryCacheProvider.get(key);
            if(m!=null){
                String _expired=m.keySet().iterator().next();
                httptaskresult ret=m.get(_expired);
                if(ret!=null){
                    // A stale memory hit is evicted and the database is checked next.
                    if(isExpired(_expired)){
                        DataMemoryCacheProvider.remove(key);
                        return getFromDb(key);
                    }
                    UleLog.info(TAG,"GET data from memory cache");
                    // Completes immediately from memory and returns true, so no request is sent.
                    Complete(ret);
                    return true;
                }
            }
        }catch(Exception ex){
            UleLog.excaption(ex);
        }
        // Any miss or exception, such as an empty map's iterator throwing, ends in the database
        // lookup.
        return getFromDb(key);
    }

    @Override
    protected void saveToCache(long expired, httptaskresult ret) {
        super.saveToCache(expired, ret);
        saveToDb(expired,ret);
    }

    @Override
    protected void setCacheByProperties() {
        Properties properties=new Properties();
        InputStream in =getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            // If the resource is absent or fails to load, the properties stay empty and the
            // default below is used.
            if(in!=null)properties.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        // getClass() gives the runtime class, so a subclass looks up its own name, not this one's.
        this.cache=properties.getProperty(getClass().getName(), "0#-1#0");
    }
}
