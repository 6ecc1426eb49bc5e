/*
 * Makes the inherited mobile login request asynchronous on Android and adds a database cache
 * beneath the parent's memory cache. The task is started with the Handler _hd, whose messages
 * drive the Start, Progress, Error and Complete callbacks. Errors can be retried a limited number
 * of times through a delayed message that calls getData again. The final Failure is sent only
 * while myExpired is false. Cache reads go to memory and then to the database, and writes go to
 * both. setCacheByProperties takes this class's cache setting from a bundled properties file,
 * falling back to a fixed string.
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
import com.norvavel.ule.api.service.ShoppingLoginByMobileService;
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
import java.util.TimerTask;

/**
 * @Description 用户登录接口的异步接口实现
 */
public class AsyncShoppingLoginByMobileService extends ShoppingLoginByMobileService {

    /**
     * Log tag used for the two cache-hit messages.
     */
    private static final String TAG = "AsyncShoppingLoginByMobileService";

    /**
     * 底层网络事件回传控制句柄
     */
    Handler _hd = new Handler() {
        // Runs on the Looper of the thread that constructed the service, because the no-argument
        // Handler constructor binds there. Message 2046 comes from Error's timer and calls getData
        // again; 100 carries a task event; anything else is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2046)
                try {
                    // 延迟重试运行
                    getData();
                } catch (Exception e) {
                    // An exception from the retried getData is only logged and does not reach
                    // Error.
                    UleLog.excaption(e);
                }
            else if (msg.what == 100)
                OnHttpTaskEvent(msg);
        }

    };

    public AsyncShoppingLoginByMobileService(String mobilePhone, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
            String smsValidationCodeHigh, String smsRandomTokenHigh, String smsValidationCode, String smsRandomToken, String clientType) {
        super(mobilePhone, appInfo, userInfo, deviceInfo, smsValidationCodeHigh, smsRandomTokenHigh, smsValidationCode,
                smsRandomToken, clientType);
    }

    /**
     * 网络任务时间处理，包括任务开始事件，进步事件，错误事件
     * 
     * @param msg
     */
    final void OnHttpTaskEvent(Message msg) {
        // The cast precedes the switch, so a non-null obj of the wrong type throws even for an
        // unhandled arg1; null is passed through.
        httptaskresult result = (httptaskresult) msg.obj;
        // An arg1 other than 2, 3, 4 or 5 is dropped silently.
        switch (msg.arg1) {
        case 2:
            Start(result);
            break;
        case 3:
            Progress(result);
            break;
        case 4:
            Error(result);
            break;
        case 5:
            Complete(result);
            break;
        }
    }

    /**
     * 此方法负责判断是否从数据库中获取数据
     * 
     * @param key
     *            缓存key
     * @return true表示缓存中可以获取数据，否则不行
     */
    private boolean getFromDb(String key) {
        boolean ret = false;
        // No row for the key means false is returned.
        CacheDatabaseObj cacheDatabase = DataDbCacheProvider.get(key);
        if (cacheDatabase != null) {
            // Rebuilds a result from the body and metadata that saveToDb wrote.
            httptaskresult result = new httptaskresult(config, cacheDatabase.data);
            result.contentEncode = cacheDatabase.encode;
            result.contentLength = cacheDatabase.length;
            result.contentType = cacheDatabase.type;
            result.responseCode = cacheDatabase.ret_code;
            result.Message = cacheDatabase.msg;
            // The stored long expiry is given to isExpired as a string, the same form getCache
            // reads from the memory-cache key.
            boolean expired = isExpired(String.valueOf(cacheDatabase.expired));
            // 过期是否清除
            if (expired) {
                // An expired row is deleted, and false is returned.
                DataDbCacheProvider.remove(key);
            } else {
                UleLog.info(TAG, "GET data from database cache");
                Complete(result);
                // The parent's saveToCache is called so the hit refreshes memory only; the
                // override would write the same data back to the database.
                super.saveToCache(cacheDatabase.expired, result); // 更新到内存缓存中
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 缓存数据库数据
     * 
     * @param expired
     * @param result
     */
    private void saveToDb(long expired, httptaskresult result) {
        CacheDatabaseObj obj = new CacheDatabaseObj();
        // Response must be a String or the cast throws ClassCastException.
        obj.data = (String) result.Response;
        obj.key = key;
        obj.expired = expired;
        obj.ret_code = result.responseCode;
        obj.msg = result.Message;
        obj.length = result.contentLength;
        obj.type = result.contentType;
        obj.encode = result.contentEncode;
        // When myExpired is set the existing row is updated; otherwise a new row is put.
        if (myExpired)
            DataDbCacheProvider.update(obj);
        else
            DataDbCacheProvider.put(obj);
    }

    /**
     * 错误事件控制
     */
    public void Error(httptaskresult result) {
        // Example: with _retryAble true and _count 3, three errors each schedule a retry after
        // _delay ms, and the fourth goes to Failure only if a listener exists and myExpired is
        // false.
        if (_retryAble && _count > 0) {
            _count--;
            // The TimerTask runs on a Timer thread, so it only posts 2046 to _hd and getData runs
            // on the handler's thread. Every retry starts a fresh Timer.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    try {
                        // 延迟重试运行
                        Message mesage = _hd.obtainMessage(2046);
                        _hd.sendMessage(mesage);
                    } catch (Exception e) {
                        UleLog.excaption(e);
                    }
                }
            }, _delay);

        } else
            // 不再重试
            if (serviceLinstener != null && !myExpired)
                serviceLinstener.Failure(result);
    }

    /**
     * 此方法获取当前接口请求的控制句柄
     * 
     * @return 当前接口请求的控制句柄
     */
    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    /**
     * 此方法负责执行具体的接口请求
     */
    protected void execute(Configitem configitem) {
        try {
            // Handing over _hd lets the task's messages arrive in handleMessage.
            new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), configitem).start();
        } catch (httptaskException e) {
            // A start failure is only logged; without an Error call there is no retry and no
            // Failure.
            UleLog.excaption(e);
        }
    }

    /**
     * 复写父类相关此方法，主要是为了区别内存缓存和数据库缓存，防止不必要的浪费。 此方法与请求本身结合较紧密
     * 
     * @param key
     *            缓存key
     * @return true可以从缓存中获取，否者不行
     */
    protected boolean getCache(String key) {
        boolean ret = false;
        try {
            HashMap<String, httptaskresult> dataJsonStringHashMap = DataMemoryCacheProvider.get(key);
            if (dataJsonStringHashMap != null) {
                Iterator<String> itr = dataJsonStringHashMap.keySet().iterator();
                // Only the first key is read; an empty map throws from next(), and the catch sends
                // the lookup to the database.
                String sKey = itr.next();
                httptaskresult obj = dataJsonStringHashMap.get(sKey);
                if (obj != null) {
                    // The key is the value isExpired checks, in the same string form that
                    // getFromDb builds.
                    boolean expired = isExpired(sKey);
                    // 过期是否清除
                    if (expired) {
                        // The stale memory entry is removed and the database answer is returned
                        // directly.
                        DataMemoryCacheProvider.remove(key);
                        // 判断是否从database cache中读取
                        return getFromDb(key);
                    } else {
                        UleLog.info(TAG, "GET data from memory cache");
                        // A memory hit calls Complete synchronously inside this call, not through
                        // _hd.
                        Complete(obj);
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            UleLog.excaption(e);
        }
        // A null map, a null value and a caught exception all land here and fall back to the
        // database.
        if (!ret)
            ret = getFromDb(key);
        return ret;
    }

    /**
     * 复写父类相关此方法，主要是为了区别内存缓存和数据库缓存，防止不必要的浪费。 此方法与请求本身结合较紧密
     * 
     * @param expired
     *            缓存过期时间
     * @param result
     *            数据成功后返回的结果
     */
    protected void saveToCache(long expired, httptaskresult result) {
        // Memory is written before the database row, so both caches hold the successful response.
        super.saveToCache(expired, result);
        saveToDb(expired, result); // 更新到数据库缓存中
    }

    /**
     * 此方法使用Java的属性文件
     */
    @Override
    protected void setCacheByProperties() {
        Properties props = new Properties();
        // A missing resource gives a null stream, leaving props empty so the default below
        // applies.
        InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(in!=null)props.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        // The runtime class name is the lookup key, so subclasses need their own entry. The
        // fallback 0#-1#0 or the found value is stored into cache unparsed.
        String value = props.getProperty(getClass().getName(), "0#-1#0");
        cache = value;
    }
}
