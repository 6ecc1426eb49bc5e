/*
 * Loads product detail data on Android, answering from the memory or database cache when it can
 * and otherwise starting a runablehttptask4ule that is given the Handler _hd. _hd reruns getData
 * on message 0x7FE and hands message 0x64 to OnHttpTaskEvent, which picks a callback from arg1.
 * Error schedules delayed 0x7FE retries while _retryAble holds and _count is positive, and
 * otherwise reports Failure to serviceLinstener. Successful results are stored both in memory and
 * in a database row, and the key built by getCacheConfig links the two.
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
import com.norvavel.ule.api.service.ShoppingGetItemDetailService;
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

/**
 * 商品详情接口数据获取
 * 
 */
public class AsyncShoppingGetItemDetailService extends
        ShoppingGetItemDetailService {

    private static final String TAG = "AsyncShoppingGetItemDetailService";

    /**
     * This is null when no CacheConfig is registered under this class name, which sends the
     * constructor to "0#-1#0" and getCacheConfig to the superclass key.
     */
    CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(getClass().getName());

    public AsyncShoppingGetItemDetailService(String domain, AppInfo appinfo,
            UserInfo user, DeviceInfo device, String sessionId,
            String version, String language, String deviceId) {
        super(domain, appinfo, user, device, sessionId, version,
                language, deviceId);

        if (cacheConfig == null)
            cache = "0#-1#0";
        else
            cache = cacheConfig.cfg;
    }

    /**
     * Bound to the Looper of the constructing thread because no Looper is passed; exceptions from
     * getData are logged, not rethrown.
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
     * msg.obj must be an httptaskresult or the cast throws. An arg1 outside 2, 3, 4 and 5 triggers
     * no callback.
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
     * Rebuilds an httptaskresult from the row's data, encoding, length, type, code and message. An
     * expired row is removed with a false result so the caller fetches afresh. A live row goes to
     * Complete and back into memory through super.saveToCache, which avoids a second database
     * write.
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

    private void saveToDb(long key, httptaskresult o) {
        CacheDatabaseObj obj = new CacheDatabaseObj();
        obj.name = getClass().getName();
        // Response must be a String or this cast throws ClassCastException.
        obj.data = (String) o.Response;
        obj.key = this.key;
        obj.expired = key;
        obj.ret_code = o.responseCode;
        obj.msg = o.Message;
        obj.length = o.contentLength;
        obj.type = o.contentType;
        obj.encode = o.contentEncode;
        // myExpired selects updating the existing row over inserting a new one.
        if (this.myExpired)
            DataDbCacheProvider.update(obj);
        else
            DataDbCacheProvider.put(obj);
    }

    @Override
    public void Error(httptaskresult err) {
        // Retries go through a Timer to _hd so that getData runs on the handler's thread. With
        // _count at 1, one retry is made and the next error goes to Failure, unless myExpired is
        // set.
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
            if (serviceLinstener != null && !myExpired)
                serviceLinstener.Failure(err);

    }

    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    @Override
    protected void execute(Configitem config) {
        try {
            // Failures in building or starting the task are logged, and Error is not called for
            // them.
            new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(),
                    config).start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    @Override
    protected boolean getCache(String key) {
        // An empty map throws NoSuchElementException at next(), and the catch turns that into a
        // database lookup; a null map or a null result also falls through to getFromDb.
        try {
            HashMap<String, httptaskresult> httpResults = DataMemoryCacheProvider
                    .get(key);
            if (httpResults != null) {
                // Only the first key is read, and it is passed to isExpired as the entry's expiry.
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
            // getFields returns public fields only, including inherited ones, so a param naming a
            // non-public field is skipped. Params [id] with a field id holding 7 and URL "d" give
            // the key "d&id#7$".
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
        // Calling super first means memory holds the result even if the database write fails.
        super.saveToCache(key, o);
        saveToDb(key, o);
    }

    @Override
    protected void setCacheByProperties() {
        Properties p = new Properties();
        InputStream is = getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(is!=null)p.load(is);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        // A missing resource or entry leaves "0#-1#0"; entries are keyed by fully qualified class
        // name.
        cache = (String) p.getProperty(getClass().getName(), "0#-1#0");
        
        UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
    }

}
