/*
 * Fetches launch-screen data on Android, serving it from memory or the database when a live cache
 * entry exists and otherwise starting a runablehttptask4ule that is given the Handler _hd. _hd
 * sends message 0x64 events to OnHttpTaskEvent by arg1 and reruns getData on 0x7FE, which Error
 * posts from a Timer while retries remain. Fresh results go to memory through the superclass and
 * to a database row through saveToDb. Cache string and key handling are inherited, since no
 * CacheConfig is consulted here.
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
import com.norvavel.ule.api.service.ShoppingGetLaunchActionService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取开屏图接口的逻辑类
 * 
 */
public class AsyncShoppingGetLaunchActionService extends
        ShoppingGetLaunchActionService {

    private static final String TAG = "AsyncShoppingGetLaunchActionService";

    public AsyncShoppingGetLaunchActionService(String domain, AppInfo appInfo,
            UserInfo user, DeviceInfo device, String sessionId, String version,
            String language, String deviceId) {
        super(domain, appInfo, user, device, sessionId, version, language,
                deviceId);
    }

    /**
     * Bound to the Looper of the thread that constructs the service; getData runs there on each
     * retry, and its exceptions are only logged.
     */
    Handler _hd = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x7FE) {
                try {
                    getData();
                } catch (Exception e) {
                    UleLog.excaption(e);
                }
            } else if (msg.what == 0x64) {
                OnHttpTaskEvent(msg);
            }

        }

    };

    /**
     * The arg1 values 2, 5, 4 and 3 route to Start, Complete, Error and Progress; other values are
     * dropped.
     */
    final void OnHttpTaskEvent(Message msg) {
        httptaskresult e = (httptaskresult) msg.obj;
        switch (msg.arg1) {
            case 2:
                Start(e);
                break;

            case 5:
                Complete(e);
                break;

            case 4:
                Error(e);
                break;

            case 3:
                Progress(e);
                break;
        }
    }

    /**
     * 从DB中取出数据
     * 
     * @param key
     * @return
     */
    private boolean getFromDb(String key) {
        // An expired row is removed and false is returned. A live row is passed to Complete and
        // reloaded into memory through super.saveToCache, so the database is not written again.
        boolean ret = false;
        CacheDatabaseObj o = DataDbCacheProvider.get(key);
        if (o != null) {
            httptaskresult r = new httptaskresult(config, o.data);
            r.contentEncode = o.encode;
            r.contentLength = o.length;
            r.contentType = o.type;
            r.responseCode = o.ret_code;
            r.Message = o.msg;
            if (isExpired(String.valueOf(o.expired)))
                DataDbCacheProvider.remove(key);
            else {
            	UleLog.info(TAG, "GET data from database cache");
                Complete(r);

                super.saveToCache(o.expired, r);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 将数据保存到DB中
     * 
     * @param key
     * @param o
     */
    private void saveToDb(long key, httptaskresult o) {
        // The long argument is stored as the expiry, the lookup key is the key field, and
        // myExpired picks update over put.
        CacheDatabaseObj obj = new CacheDatabaseObj();
        obj.data = (String) o.Response;
        obj.key = this.key;
        obj.expired = key;
        obj.ret_code = o.responseCode;
        obj.msg = o.Message;
        obj.length = o.contentLength;
        obj.type = o.contentType;
        obj.encode = o.contentEncode;
        if (this.myExpired)
            DataDbCacheProvider.update(obj);
        else
            DataDbCacheProvider.put(obj);
    }

    @Override
    public void Error(httptaskresult err) {
        // After _delay milliseconds the timer posts 0x7FE so that getData retries on _hd's thread.
        // Once _count reaches zero or retry is off, Failure goes to serviceLinstener whenever one
        // is set, whatever myExpired holds.
        if (_retryAble && _count > 0) {
            _count--;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        Message msg = _hd.obtainMessage(0x7FE);
                        _hd.sendMessage(msg);
                    } catch (Exception e) {
                        UleLog.excaption(e);
                    }
                }

            }, _delay);
        } else
            // ---如果重试完成，报错，则从新回调给上层
            if (serviceLinstener != null)
                serviceLinstener.Failure(err);

    }

    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    @Override
    protected void execute(Configitem config) {
        try {
            // A httptaskException is only logged and produces no Error callback.
            new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
                    config).start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    /**
     * 先尝试从内存的缓存中获取，如果没有，则从数据库中获取
     * 
     * @param key
     * @return
     */
    @Override
    protected boolean getCache(String key) {
        // Only the first entry of the memory map is read, and its key is checked as the expiry. An
        // empty map throws at next() and, like a null map or a null result, ends in the database
        // lookup.
        try {
            HashMap<String, httptaskresult> httpResults = DataMemoryCacheProvider
                    .get(key);
            if (httpResults != null) {
                String objKey = httpResults.keySet().iterator().next();
                httptaskresult obj = httpResults.get(objKey);
                if (obj != null) {
                    if (isExpired(objKey)) {
                        DataMemoryCacheProvider.remove(key);
                        return getFromDb(key);
                    } else {
                    	UleLog.info(TAG, "GET data from memory cache");
                        Complete(obj);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            UleLog.excaption(e);
        }
        return getFromDb(key);
    }

    @Override
    protected void saveToCache(long key, httptaskresult o) {
        // Writes memory first through super, then the database row with the same expiry.
        super.saveToCache(key, o);
        saveToDb(key, o);
    }
    
}
