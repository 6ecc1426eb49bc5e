/*
 * Runs the shopping index-update request on Android behind a two-level cache: getCache tries
 * DataMemoryCacheProvider, then DataDbCacheProvider, and saveToCache writes fresh results to both.
 * Requests start as a runablehttptask4ule that is given the Handler _hd. _hd reruns getData on
 * message 0x7FE and hands message 0x64 to OnHttpTaskEvent, which routes it by arg1. Error retries
 * by posting 0x7FE after a delay until _count is spent. A CacheConfig found by class name shapes
 * the cache string and key, with fallbacks when there is none.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.android.CacheConfig;
import com.norvavel.ule.api.android.UleApiForAndroidConfig;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetIndexUpdateService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingGetIndexUpdateService extends ShoppingGetIndexUpdateService {

    private static final String TAG = "AsyncShoppingGetIndexUpdateService";
    
    /**
     * Looked up by fully qualified class name, and null when UleApiForAndroidConfig has no entry.
     * As a field initializer it is set only after the superclass constructor returns.
     */
    CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());

    public AsyncShoppingGetIndexUpdateService(String domain, AppInfo app, UserInfo user, String sessionId, DeviceInfo device, String version, String language, String deviceId) {
        super(domain, app, user, sessionId, device, version, language, deviceId);

        if (cacheConfig == null)
            cache = "0#-1#0";
        else
            cache = cacheConfig.cfg;
    }

    /**
     * It is built with the no-argument constructor, so it binds to the Looper of the thread that
     * creates this service, and getData and the routed callbacks run on that thread.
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
     * The arg1 codes map 2 to Start, 5 to Complete, 4 to Error and 3 to Progress; any other code
     * triggers no callback.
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
     * An expired row is deleted and false is returned. A live row is delivered through Complete
     * and copied into memory through super.saveToCache, which skips this class's override so the
     * row is not written back to the database.
     */
    private boolean getFromDb(String key) {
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
     * The long parameter becomes the row's expiry, while the lookup key comes from the key field;
     * myExpired chooses update over put.
     */
    private void saveToDb(long key, httptaskresult o) {
        CacheDatabaseObj obj = new CacheDatabaseObj();
        obj.name = getClass().getName();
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
        // With _count at 2, the first two errors each decrement it and schedule a 0x7FE post after
        // _delay milliseconds, so getData reruns on the handler thread. The third error goes to
        // Failure, but only when a listener exists and myExpired is false.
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
            if (_getIndexServiceLinstener != null && !myExpired)
                _getIndexServiceLinstener.Failure(err);

    }

    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    @Override
    protected void execute(Configitem config) {
        try {
            new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
                    config).start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    @Override
    protected boolean getCache(String key) {
        // Only the first entry of the memory map is read, and its key is checked as the expiry. A
        // null map, a null result, or any exception, such as NoSuchElementException from an empty
        // map, falls through to getFromDb, as does an expired entry after it is removed.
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
    protected void getCacheConfig() {
        if (cacheConfig != null) {
            // The key is config.URL, then "&", then name#value$ for each param that names a public
            // field, in params order. URL "u" with params [page, size], a public field page
            // holding 2 and no size field gives "u&page#2$". Unmatched params add nothing, and
            // null values print as "null".
            Field[] fields = this.getClass().getFields();
            
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cacheConfig.params.size(); i++) {
                String param = cacheConfig.params.get(i);
                for (int j = 0; j < fields.length; j++) {
                    if (param.equals(fields[j].getName())) {
                        try {
                            sb.append(fields[j].getName()).append("#").append(fields[j].get(this)).append("$");
                        } catch (IllegalArgumentException e) {
                            UleLog.excaption(e);
                        } catch (IllegalAccessException e) {
                            UleLog.excaption(e);
                        }
                        break;
                    }
                }
            }
            
            key = new StringBuilder(String.valueOf(this.config.URL)).append("&").append(sb.toString()).toString();
        } else {
            super.getCacheConfig();
        }
    }

    @Override
    protected void saveToCache(long key, httptaskresult o) {
        super.saveToCache(key, o);
        saveToDb(key, o);
    }
    
    @Override
    protected void setCacheByProperties() {
        // The cache string is the entry named by the fully qualified class name in
        // /assets/uleapi.properties, or "0#-1#0" when the resource or the entry is missing.
        Properties p = new Properties();
        InputStream is = getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(is!=null)p.load(is);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        cache = (String) p.getProperty(getClass().getName(), "0#-1#0");
        UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
    }

}
