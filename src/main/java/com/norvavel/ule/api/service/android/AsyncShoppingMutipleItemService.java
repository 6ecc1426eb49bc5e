/*
 * Fetches details for several shopping items asynchronously on Android. Responses are cached in
 * memory and in the database, and failed requests are retried on a timer. The cache setting and
 * cache key can come from a CacheConfig stored in UleApiForAndroidConfig.cacheConfigs under this
 * class's name. When that entry exists, the constructors copy its cfg into cache, and
 * getCacheConfig builds the key from the request URL plus the values of the public fields it
 * lists. Request events flow from runablehttptask4ule through _hd into Start, Progress, Error and
 * Complete. Error resends through the same handler while retries remain.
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
import com.norvavel.ule.api.service.ShoppingMutipleItemService;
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

public class AsyncShoppingMutipleItemService extends ShoppingMutipleItemService {

    private final static String TAG = "AsyncShoppingMutipleItemService";

    // 获取缓存配置
    CacheConfig cacheConfig = (CacheConfig) UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());

    /**
     * 得到多个商品详细信息接口
     * 
     * @param URL 接口地址
     * @param appInfo 应用程序信息
     * @param userInfo 用户信息（一般为登录用户信息）
     * @param deviceInfo 设备信息
     * @param areaID 送货地址ID
     * @param sortType 排序
     * @param pageIndex 页索引
     * @param pageSize 每页记录条数
     */
    public AsyncShoppingMutipleItemService(String URL, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String areaID, String sortType,
            String cartID, String storeID, int pageIndex, int pageSize) {
        super(URL, appInfo, userInfo, deviceInfo, areaID, sortType,cartID, storeID, pageIndex, pageSize);
        // The cacheConfig field initializer runs after super(...) returns, so the lookup is
        // already done here; if this class has no entry, the fixed default string is used.
        if (cacheConfig != null) {
            cache = cacheConfig.cfg;
        }
        else {
            cache = "0#-1#0";
        }
    }

    /**
     * Cache selection works the same as in the first constructor; the four extra strings go
     * straight to the superclass.
     */
    public AsyncShoppingMutipleItemService(String URL, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String areaID, String sortType,
    		String cartID, String storeID, int pageIndex, int pageSize,String Url,String OpenApiUrl,String isShareStore,String isLogin) {
		super(URL, appInfo, userInfo, deviceInfo, areaID, sortType,cartID, storeID, pageIndex, pageSize,
				Url, OpenApiUrl, isShareStore, isLogin);
		if (cacheConfig != null) {
            cache = cacheConfig.cfg;
        } else {
            cache = "0#-1#0";
        }
	}

	/**
	 * Bound to the Looper of the constructing thread. Message 2046 re-runs getData after a
	 * scheduled retry; message 100 carries a task event in arg1 and obj.
	 */
	Handler _hd = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 2046: 重试请求; 100: http任务事件
            if (msg.what == 2046) {
                try {
                    getData();
                } catch (Exception e) {
                    UleLog.excaption(e);
                }
                return;
            }
            if (msg.what == 100) {
                OnHttpTaskEvent(msg);
            }
        }
    };

    
    /**
     * Unknown arg1 values fall through to default and are ignored; obj is cast to httptaskresult
     * with no check.
     */
    final void OnHttpTaskEvent(Message msg) {
        httptaskresult _httptaskresult = (httptaskresult) msg.obj;
        int commandType = msg.arg1;

        switch (commandType) {
            case 5:
                Complete(_httptaskresult);
                break;
            case 3:
                Progress(_httptaskresult);
                break;
            case 2:
                Start(_httptaskresult);
                break;
            case 4:
                Error(_httptaskresult);
                break;
            default:
                break;
        }
    }

    @Override
    public void Error(httptaskresult _httptaskresult) {
        // Both conditions must hold, so with _retryAble false the first failure goes straight to
        // the listener whatever _count is.
        if (_retryAble && _count > 0) {
            _count -= 1;
            Timer timer = new Timer();
            // Timer threads cannot run handler code directly, so the task only posts 2046 and the
            // retry happens on the handler's thread after _delay milliseconds.
            TimerTask tt = new TimerTask() {

                @Override
                public void run() {
                    try {
                        Message message = _hd.obtainMessage(2046);
                        _hd.sendMessage(message);
                    } catch (Exception e) {
                        UleLog.excaption(e);
                    }
                }
            };
            timer.schedule(tt, _delay);
        } else {
            if (serviceLinstener != null && !myExpired) {
                serviceLinstener.Failure(_httptaskresult);
            }
        }
    }

    @Override
    protected boolean getCache(String key) {
        try {
            @SuppressWarnings("rawtypes")
            HashMap map = DataMemoryCacheProvider.get(key);
            if (map != null) {
                // The memory entry maps one stored time string to the result, so the first key is
                // read as that time.
                String lastTime = (String) map.keySet().iterator().next();
                httptaskresult result = (httptaskresult) map.get(lastTime);
                // 内存中有数据且命中时, 直接返回
                if (null != result) {
                    if (isExpired(lastTime)) {
                        // 内存中缓存数据过期了, 则尝试从数据库读取数据
                        // 内存数据, 如果过期直接删除即可
                        DataMemoryCacheProvider.remove(key);
                        return getFromDb(key);
                    } else {
                        UleLog.info(TAG, "GET data from memory cache");
                        Complete(result);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            UleLog.excaption(e);
        }

        // The database is consulted whenever memory gave no live result, including after an
        // exception above.
        return getFromDb(key);
    }

    /**
     * 尝试从数据库读取数据. <br>
     * <ul>
     * <li>如果数据库中存储数据已过期, 应该删除数据库记录.</li>
     * <li>如果数据库读取到数据, 且未过期, 那么需要回存内存.</li>
     * </ul>
     * <br>
     * 
     * @param key
     * @return
     */
    private boolean getFromDb(String key) {
        boolean ret = false;
        CacheDatabaseObj dbData = DataDbCacheProvider.get(key);
        if (dbData != null) {
            httptaskresult result = new httptaskresult(config, dbData.data);
            result.contentEncode = dbData.encode;
            result.contentLength = dbData.length;
            result.contentType = dbData.type;
            result.responseCode = dbData.ret_code;
            result.Message = dbData.msg;
            // The expiry check comes after the result is built, so an expired row costs a read, is
            // removed, and yields false.
            if (isExpired(String.valueOf(dbData.expired))) {
                DataDbCacheProvider.remove(key);
            } else {
                UleLog.info(TAG, "GET data from database cache");
                // 返回从数据库读取的数据
                Complete(result);
                // 回存数据到内存中
                super.saveToCache(dbData.expired, result);
                // The copy back to memory went through super.saveToCache, so the override below
                // does not write the same row to the database again.
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void saveToCache(long expired, httptaskresult _httptaskresult) {
        // Writes memory first and then the database, so both levels hold the same expiry.
        super.saveToCache(expired, _httptaskresult);
        saveToDb(expired, _httptaskresult);
    }

    private void saveToDb(long expired, httptaskresult _httptaskresult) {
        CacheDatabaseObj dbData = new CacheDatabaseObj();
        // Unlike the other stored fields, name records which service class wrote the row.
        dbData.name = this.getClass().getName();
        dbData.data = (String) _httptaskresult.Response;
        dbData.key = key;
        dbData.expired = expired;
        dbData.ret_code = _httptaskresult.responseCode;
        dbData.msg = _httptaskresult.Message;
        dbData.length = _httptaskresult.contentLength;
        dbData.type = _httptaskresult.contentType;
        dbData.encode = _httptaskresult.contentEncode;
        // With myExpired set, the existing row is updated; otherwise a new one is put.
        if (myExpired) {
            DataDbCacheProvider.update(dbData);
        } else {
            DataDbCacheProvider.put(dbData);
        }
    }

    public Handler GetHttpTaskHandler() {
        return _hd;
    }

    @Override
    protected void execute(Configitem config) {
        try {
            // A httptaskException is only logged, so no request starts and Error is not called.
            runablehttptask4ule task = new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
	protected void getCacheConfig() {

        if(cacheConfig != null) {
            
            // getFields returns only public fields, inherited ones included, so a listed parameter
            // with no public field of that name adds nothing to the key.
            Field[] fields = this.getClass().getFields();
            StringBuilder param_cfg = new StringBuilder();
            // The key follows the order of cacheConfig.params; for example, params pageIndex and
            // pageSize with values 1 and 20 give "pageIndex#1$pageSize#20$".
            for (int i = 0; i < cacheConfig.params.size();i++) {
                String param = (String) cacheConfig.params.get(i);
                for (Field field : fields) {
                    if (param.equals(field.getName())) {
                        try {
                            // If reading a field throws, the error is logged and that field is
                            // left out while the rest of the key is still built.
                            param_cfg.append(field.getName()).append("#").append(field.get(this)).append("$");
                        } catch (IllegalArgumentException e) {
                            UleLog.excaption(e);
                        } catch (IllegalAccessException e) {
                            UleLog.excaption(e);
                        }
                        break;
                    }
                }
            }
            // The key is config.URL, then "&", then the parameter string, for example
            // URL&pageIndex#1$pageSize#20$; with an empty params list it ends in "&".
            key = new StringBuilder(String.valueOf(config.URL)).append("&").append(param_cfg.toString()).toString();
        }
        else {
            // Without a CacheConfig, the superclass decides the cache key.
            super.getCacheConfig();
        }
    }

    @Override
    protected void setCacheByProperties() {
        Properties _properties = new Properties();
        // A missing bundled properties file leaves the Properties empty, so the default string
        // below is used.
        InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(is!=null)_properties.load(is);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        cache = _properties.getProperty(this.getClass().getName(), "0#-1#0");
        // The value is logged so that the setting actually in use can be checked at runtime.
        UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
    }

}
