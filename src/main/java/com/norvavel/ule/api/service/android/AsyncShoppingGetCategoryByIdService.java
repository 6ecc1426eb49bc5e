/*
 * Adds asynchronous fetching and a two-level cache to the category-by-id request service on
 * Android. Requests run as a runablehttptask4ule whose events reach _hd, a ByIdTaskHandler, which
 * routes them through OnHttpTaskEvent to Start, Progress, Error or Complete. getCache checks the
 * in-memory cache first and then the database cache, and saveToCache writes to both. When a
 * request fails, Error either schedules a ByIdRetryTask, which posts back to _hd so getData runs
 * again, or reports Failure to the listener.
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
import com.norvavel.ule.api.service.ShoppingGetCategoryByIdService;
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

public class AsyncShoppingGetCategoryByIdService extends ShoppingGetCategoryByIdService {

    private final static String TAG =
            "AsyncShoppingGetCategoryService";

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this service; that thread needs a Looper, and every task event and retry is
     * handled on it.
     */
    Handler _hd = new ByIdTaskHandler(this);

    /**
     * Looked up by runtime class name, so a subclass reads its own entry; when there is no entry
     * this is null, the constructors use the default cache string and getCacheConfig defers to the
     * superclass.
     */
    CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(
            this.getClass().getName());

    public AsyncShoppingGetCategoryByIdService(String ServiceURL,
            AppInfo appInfo,
            UserInfo userInfo,
            DeviceInfo deviceInfo,
            String service_version,
            String version,
            String sign_type,
            String encode) {
        super(ServiceURL, appInfo, userInfo, deviceInfo, service_version,
                version, sign_type, encode);
        // Field initializers have already run here, so cacheConfig is resolved before this choice
        // is made.
        if (this.cacheConfig == null) {
            this.cache = "0#-1#0";
        } else {
            this.cache = this.cacheConfig.cfg;
        }

    }

    public AsyncShoppingGetCategoryByIdService(String ServiceURL,
            AppInfo appInfo,
            UserInfo userInfo,
            DeviceInfo deviceInfo,
            String service_version,
            String version,
            String sign_type,
            String encode, String appId) {
        super(ServiceURL, appInfo, userInfo, deviceInfo, service_version,
                version, sign_type, encode, appId);
        // Same cache selection as the other constructor; only the appId handed to the superclass
        // differs.
        if (this.cacheConfig == null) {
            this.cache = "0#-1#0";
        } else {
            this.cache = this.cacheConfig.cfg;
        }

    }

    /**
     * Maps the task's arg1 code to a callback: 2 Start, 3 Progress, 4 Error, 5 Complete; any other
     * code is ignored. Error goes through this class's override and may retry.
     */
    final void OnHttpTaskEvent(Message msg) {

        httptaskresult r = (httptaskresult) msg.obj;
        switch (msg.arg1) {
        case 2:
             Start(r);
            break;
        case 3:
             Progress(r);
             break;
        case 4:
             Error(r);
            break;

        case 5:
             Complete(r);
            break;
        default:
            break;
        }

    }

    /**
     * Rebuilds an httptaskresult from the stored row and its metadata. A row that is still fresh
     * is delivered through Complete and true is returned; an expired row is deleted and false is
     * returned.
     */
    private boolean getFromDb(String key) {
        boolean zv = false;
        CacheDatabaseObj db_obj =
                DataDbCacheProvider
                        .get(key);
        if (db_obj != null) {
            httptaskresult t =
                    new httptaskresult(
                            config, db_obj.data);
            t.contentEncode = db_obj.encode;
            t.contentLength = db_obj.length;
            t.contentType = db_obj.type;
            t.responseCode = db_obj.ret_code;
            t.Message = db_obj.msg;
            boolean expired = isExpired(String.valueOf(db_obj.expired));
            if (expired) {
                DataDbCacheProvider.remove(key);
            } else {
                UleLog.info(TAG,
                        "GET data from database cache");
                this.Complete(t);
                // Refills the memory cache with the row's original expiry; calling the superclass
                // version skips this class's saveToCache, which would also write the same row back
                // to the database.
                super.saveToCache(db_obj.expired, t);
                zv = true;
            }

        }
        return zv;
    }

    /**
     * Copies the response and its metadata into a database row under the current cache key;
     * Response is cast to String, so it must be text. When myExpired is set the existing row is
     * updated, otherwise a new row is inserted.
     */
    private void saveToDb(long expired, httptaskresult result) {
        CacheDatabaseObj obj = new CacheDatabaseObj();
        obj.name = this.getClass().getName();
        obj.data = (String) result.Response;
        obj.key = key;
        obj.expired = expired;
        obj.ret_code = result.responseCode;
        obj.msg = result.Message;
        obj.length = result.contentLength;
        obj.type = result.contentType;
        obj.encode = result.contentEncode;
        if (myExpired) {
            DataDbCacheProvider.update(obj);
        } else {
            DataDbCacheProvider.put(obj);
        }
    }

    /**
     * Each failure spends one retry and schedules a ByIdRetryTask on a new Timer after _delay
     * milliseconds. With _count at 2, two retries run and the third failure reaches Failure, when
     * a listener is set.
     */
    public void Error(httptaskresult result) {
        if (this._retryAble && this._count > 0) {
            this._count--;
            Timer t = new Timer();
            t.schedule(new ByIdRetryTask(
                    this), this._delay);
        } else {
            if (this.serviceLinstener != null) {
                this.serviceLinstener.Failure(result);
            }
        }
    }

    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    /**
     * Passes this service's handler so task events come back through _hd. An httptaskException
     * from creating or starting the task is only logged, and no callback follows from here.
     */
    protected void execute(Configitem config) {
        try {
            runablehttptask4ule task =
                    new runablehttptask4ule(
                            getExcecutor(),
                            GetHttpTaskHandler(),
                            config);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }

    }

    @Override
    protected boolean getCache(String key) {
        boolean flag = false;
        try {
            HashMap<String, httptaskresult> hashMap =
                    DataMemoryCacheProvider
                            .get(key);
            if (hashMap != null) {

                // Each memory entry maps an expiry time string to its result, and only the first
                // key is read.
                String time = hashMap.keySet().iterator().next();

                httptaskresult result = hashMap.get(time);
                if (result != null) {
                    boolean expired = isExpired(time);

                    // A stale memory entry is dropped and the database is tried next; a fresh one
                    // is delivered at once through Complete.
                    if (expired) {
                        DataMemoryCacheProvider.remove(key);
                        flag = getFromDb(key);

                    } else {
                        UleLog.info(TAG,
                                "GET data from memory cache");
                        this.Complete(result);
                        flag = true;

                    }
                    // Returns early only when the map held a result; a missing map, a null result
                    // or any exception falls through to the database lookup below.
                    return flag;
                }
            }
        } catch (Exception e) {
            UleLog.excaption(e);
        }

        flag = getFromDb(key);
        return flag;
    }

    /**
     * Builds the cache key from the request URL and the public fields named in cacheConfig.params,
     * appending name#value$ for each one in params order. With params [id] and a public field id
     * of 7, the key becomes URL&id#7$. A param that matches no field adds nothing.
     */
    protected void getCacheConfig() {
        if (this.cacheConfig != null) {
            // getFields returns only public fields, inherited ones included, so a param that names
            // a non-public field never matches.
            Field[] f = this.getClass().getFields();
            StringBuilder builder = new StringBuilder();
            String p = null;
            for (int i = 0; i < this.cacheConfig.params.size(); i++) {
                p = this.cacheConfig.params.get(i);
                for (int j = 0; j < f.length; j++) {
                    if (p.equals(f[j].getName())) {
                        try {
                            builder.append(f[j].getName()).append("#")
                                    .append(f[j].get(this)).append("$");
                        } catch (IllegalArgumentException e) {
                            UleLog.excaption(e);
                        } catch (IllegalAccessException e) {
                            UleLog.excaption(e);
                        }
                        break;
                    }
                }
            }
            this.key =
                    new StringBuilder(String.valueOf(config.URL)).append("&").append(builder.toString())
                            .toString();
        } else {
            super.getCacheConfig();
        }

    }

    /**
     * Writes to memory through the superclass and then to the database, so both levels hold the
     * same expiry.
     */
    @Override
    protected void saveToCache(long time, httptaskresult result) {
        super.saveToCache(time, result);
        saveToDb(time, result);
    }

    @Override
    protected void setCacheByProperties() {
        Properties prop = new Properties();
        InputStream in =
                this.getClass()
                        .getResourceAsStream(
                                "/assets/uleapi.properties");
        try {
            prop.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        this.cache =
                prop.getProperty(this.getClass().getName(),
                        "0#-1#0");
    }
}
