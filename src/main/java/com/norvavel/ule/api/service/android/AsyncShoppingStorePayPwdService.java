/*
 * Android version of the pay-password store service, which answers from caches or through a
 * runablehttptask4ule. getCache tries an unexpired memory entry, then an unexpired database row,
 * and completes the request from whichever is found. Network task events return through _hd and
 * are routed by OnHttpTaskEvent to Start, Progress, Complete or Error. Error counts down _count
 * and schedules a retry that posts message 2046 back to _hd; once retries are gone, Failure is
 * reported only while myExpired is false. The cache setting is read from a classpath properties
 * file keyed by class name.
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
import com.norvavel.ule.api.service.ShoppingStorePayPwdService;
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

public class AsyncShoppingStorePayPwdService extends ShoppingStorePayPwdService {

    private static final String TAG = "AsyncShoppingStorePayPwdService";

    public AsyncShoppingStorePayPwdService(String url, AppInfo app_info,
            UserInfo user_info, DeviceInfo device_info,
            String interface_version, String mac, String device, String e_comm_id,
            String update_cache, String pay_pwd) {
        super(url, app_info, user_info, device_info, interface_version, mac,
                device, e_comm_id, update_cache, pay_pwd);

    }

    /***
     * 处理runablehttptask4ule进度线程回调函数的消息处理器
     */
    Handler _hd = new AsyncShoppingStorePayPwdHandler(this);

    /**
     * 处理runablehttptask4ule进度线程回调函数的消息实现
     * 
     * @param obj
     *            runablehttptask4ule进度线程消息
     */
    final void OnHttpTaskEvent(Message obj) {
        // 处理runablehttptask4ule进度线程消息
        httptaskresult oo = (httptaskresult) obj.obj;
        // 根据任务的不同进度来调用不同的回调函数：2 开始，3 进度，5 完成，4 失败
        switch (obj.arg1) {
        // The cast of obj.obj above runs before this switch, so a what-100 message must carry an
        // httptaskresult or null.
        case 2:
            Start(oo);
            break;
        case 3:
            Progress(oo);
            break;
        case 5:
            Complete(oo);
            break;
        case 4:
            Error(oo);
            break;

        default:
            break;
        }
    }

    /**
     * 网络失败后开启重试任务定时器
     * 
     * @param oo
     *            服务请求信息
     */
    @Override
    public void Error(httptaskresult oo) {
        // One retry is spent per failure while _retryAble holds. For example, with _count 1 the
        // first failure schedules a retry and the second goes to the else branch.
        if (_retryAble && _count > 0) {
            _count--;
            // 使用定时器 延时 的执行 重试操作
            Timer timer = new Timer();
            AsyncShoppingStorePayPwdRetryTask task = new AsyncShoppingStorePayPwdRetryTask(
                    this);
            // Each retry uses its own Timer; the task fires once after _delay milliseconds and
            // only posts code 2046 to _hd.
            timer.schedule(task, _delay);
        } else {
            // 重试次数用完，返回错误操作
            if (serviceLinstener != null) {
                // When myExpired is set, spent retries end without calling Failure, so the
                // listener hears nothing about this error.
                if (!myExpired) {
                    serviceLinstener.Failure(oo);
                }
            }
        }
    }

    /**
     * 获取异步回调处理器
     * 
     * @return 异步回调处理器
     */
    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    @Override
    protected void execute(Configitem p) {
        try {
            // Progress and result events from the task come back as messages to _hd.
            runablehttptask4ule rule = new runablehttptask4ule(getExcecutor(),
                    GetHttpTaskHandler(), p);
            rule.start();
        } catch (httptaskException e) {
            // Failure to create or start the task is only logged; Error is not called and no retry
            // is scheduled.
            UleLog.excaption(e);
        }
    }

    /***
     * 得到缓存数据
     * 
     * @return 是否可以直接使用缓存数据，true：可以，false：不可以
     * */
    @Override
    protected boolean getCache(String key) {
        try {
            // The memory entry is a map from an expiry string to the result, and only its first
            // key is checked. An empty map makes next throw, and the catch below then falls back
            // to the database.
            HashMap<String, httptaskresult> data = DataMemoryCacheProvider
                    .get(key);
            if (data != null) {
                // 内存缓存存在
                String expireKey = data.keySet().iterator().next();
                httptaskresult actionResult = data.get(expireKey);
                if (actionResult != null) {
                    // An expired entry is dropped from memory before the database is tried.
                    if (isExpired(expireKey)) {
                        // 过期
                        DataMemoryCacheProvider.remove(key);
                        return getFromDb(key);
                    } else {
                        // 未过期
                        UleLog.info(TAG, "GET data from memory cache");
                        // Completes synchronously from memory and reports that the cache could be
                        // used.
                        Complete(actionResult);
                        return true;
                    }
                }
            }
        } catch (final Exception e) {
            UleLog.excaption(e);
        }
        // Covers a missing map, a null cached result, and any exception above.
        return getFromDb(key);
    }

    @Override
    protected void saveToCache(long expired, httptaskresult result) {
        // The memory copy is stored first by the base class, then the same result is persisted as
        // a database row.
        super.saveToCache(expired, result);
        saveToDb(expired, result);
    }

    /***
     * 从数据库取缓存
     * */
    private boolean getFromDb(String key) {
        boolean isExist = false;
        CacheDatabaseObj cacheDb = DataDbCacheProvider.get(key);
        if (cacheDb != null) {
            // The result is rebuilt with this service's current config, not the one in use when
            // the row was saved.
            httptaskresult result = new httptaskresult(this.config,
                    cacheDb.data);
            result.contentEncode = cacheDb.encode;
            result.contentLength = cacheDb.length;
            result.contentType = cacheDb.type;
            result.responseCode = cacheDb.ret_code;
            result.Message = cacheDb.msg;
            // The long expiry is passed as a string, the same form isExpired gets for memory-cache
            // keys.
            if (isExpired(String.valueOf(cacheDb.expired))) {
                // An expired row is removed and false is returned.
                DataDbCacheProvider.remove(key);
            } else {
                UleLog.info(TAG, "GET data from database cache");
                // The next call uses super.saveToCache so the restored result goes only into
                // memory, not back into the database.
                Complete(result);
                // 保存到内存缓存中
                super.saveToCache(cacheDb.expired, result);
                isExist = true;
            }
        }
        return isExist;
    }

    /***
     * 保存到数据库缓存
     * */
    private void saveToDb(long expired, httptaskresult result) {
        CacheDatabaseObj cacheDb = new CacheDatabaseObj();
        // Response must be a String here or the cast throws ClassCastException; the row's key is
        // the service's key field.
        cacheDb.data = (String) result.Response;
        cacheDb.key = key;
        cacheDb.expired = expired;
        cacheDb.ret_code = result.responseCode;
        cacheDb.msg = result.Message;
        cacheDb.length = result.contentLength;
        cacheDb.type = result.contentType;
        cacheDb.encode = result.contentEncode;
        // myExpired chooses between replacing an existing row with update and adding a new one
        // with put.
        if (myExpired) {
            // 更新
            DataDbCacheProvider.update(cacheDb);
        } else {
            // 添加
            DataDbCacheProvider.put(cacheDb);
        }
    }

    /**
     * 设置缓存属性
     */
    @Override
    protected void setCacheByProperties() {

        Properties properties = new Properties();

        // The leading slash makes this an absolute classpath lookup for the properties file.
        InputStream in = getClass().getResourceAsStream(
                "/assets/uleapi.properties");
        try {
            properties.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }

        // The entry is looked up by the runtime class's fully qualified name, so a subclass needs
        // its own entry; if none is found, cache gets the default string.
        cache = properties.getProperty(getClass().getName(),
                "0#-1#0");

    }
}
