/*
 * Runs the small-order request asynchronously on Android behind a memory cache and a database
 * cache. execute starts an HTTP task tied to httpTaskHandler. The handler routes what 100 messages
 * by arg1 to the lifecycle callbacks, and what 2046 messages back into getData for retries.
 * getCache falls from memory to the database and refills memory on a database hit, while
 * saveToCache writes both levels. getCacheConfig builds the cache key from the request URL plus
 * the values of the public fields named in this class's CacheConfig.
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
import com.norvavel.ule.api.service.ShoppingSmallOrderService;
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

public class AsyncShoppingSmallOrderService extends ShoppingSmallOrderService {

	private static final String TAG = "AsyncShoppingSmallOrderService";

	public AsyncShoppingSmallOrderService(String platFormUrl,
			AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
			String verify, String username, String password,
			String distriveId, String mobile) {
		super(platFormUrl, appInfo, userInfo, deviceInfo, verify, username,
				password, distriveId, mobile);
	}

	/**
	 * arg1 selects Start (2), Progress (3), Error (4) or Complete (5); other values do nothing.
	 */
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult)msg.obj;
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
	 * Created on the constructing thread's Looper, so that thread must have one, and all callbacks
	 * and retries run there.
	 */
	Handler httpTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2046) {
                try {
                    getData();
                } catch (Exception e) {
                	UleLog.excaption(e);
                }
            } else if (msg.what == 100) {
                OnHttpTaskEvent(msg);
            }

        }
    };


	public Handler GetHttpTaskHandler() {
		return httpTaskHandler;
	}
	@Override
	public void Error(httptaskresult result) {
		// Each retry uses up one of _count; once it reaches 0, or retries are off, the error goes
		// to Failure instead.
		if (_retryAble && _count > 0) {
			_count--;
			
			// A fresh Timer per retry waits _delay milliseconds and then posts message 2046 to the
			// handler rather than calling getData itself.
			Timer timer = new Timer(); 
			TimerTask task = new TimerTask(){
				
				public void run(){   
				    
					try {
						Message msg = httpTaskHandler.obtainMessage(2046);
						httpTaskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			};
			timer.schedule(task, _delay);
		} else {
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(result);
		}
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
		try {
			HashMap<String, httptaskresult> temp = DataMemoryCacheProvider
					.get(key);
			if (temp != null) {
				// Reads only the first entry; its key is passed to isExpired and its value is the
				// cached response.
				String k = (String) temp.keySet().iterator().next();
				httptaskresult res = (httptaskresult) temp.get(k);
				if (res != null) {
					if(isExpired(k)) {
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					
					UleLog.info(TAG, "GET data from memory cache");
					Complete(res);
					return true;
				}
			}

		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	
	private boolean getFromDb(String key) {
		CacheDatabaseObj t1 = DataDbCacheProvider.get(key);
		if (t1 != null) {
			httptaskresult res1 = new httptaskresult(config, t1.data);
			res1.contentEncode = t1.encode;
			res1.contentLength = t1.length;
			res1.contentType = t1.type;
			res1.responseCode = t1.ret_code;
			res1.Message = t1.msg;
			
			// Expiry is checked on the row's stored expired value turned into a string; an expired
			// row is removed and the method reports a miss.
			if(isExpired(String.valueOf(t1.expired))) {
				DataDbCacheProvider.remove(key);
				return false;
			}
			
			UleLog.info(TAG, "GET data from database cache");
			Complete(res1);
			// The superclass call refills only memory, avoiding a second database write of the row
			// just read.
			super.saveToCache(t1.expired, res1);
			
			return true;
		}
		
		return false;
	}
	@Override
	protected void saveToCache(long expired, httptaskresult res) {
		super.saveToCache(expired, res);
		saveToDb(expired, res);
	}
	
	private void saveToDb(long expired, httptaskresult res) {
		CacheDatabaseObj t1 = new CacheDatabaseObj();
		// This class also tags each row with its class name, which the other services here do not.
		t1.name = this.getClass().getName();
		// Response must be a String or this cast throws.
		t1.data = (String) res.Response;
		t1.key = key;
		t1.expired = expired;
		t1.ret_code = res.responseCode;
		t1.msg = res.Message;
		t1.length = res.contentLength;
		t1.type = res.contentType;
		t1.encode = res.contentEncode;
		if(myExpired) {
			DataDbCacheProvider.update(t1);
		} else {
			DataDbCacheProvider.put(t1);
		}
	}
	@Override
	protected void setCacheByProperties() {
		
		Properties prop = new Properties();
		InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)prop.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		// Falls back to the default when the properties file or this class's entry is missing.
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: " + cache);
	}
	
	@Override
	protected void getCacheConfig() {
		CacheConfig cfg = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
		if(cfg != null) {
			// getFields returns only public fields, including inherited ones, so a configured
			// param matches nothing if its field is not public.
			Field[] fields = this.getClass().getFields();
			StringBuilder sb = new StringBuilder();
			
			// Params are appended in the configured order and any param with no matching field is
			// skipped.
			for(int i = 0; i < cfg.params.size(); i++) {
				String param = cfg.params.get(i);
				
				for(int j = 0; j < fields.length; j++) {
					Field fld = fields[j];
					if(param.equals(fld.getName())) {
						try {
							// Each match adds "name#value$": params username and mobile holding
							// "a" and "139" give "username#a$mobile#139$".
							sb.append(fld.getName()).append("#").append(fld.get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			
			// The example above would give a key of the URL followed by "&username#a$mobile#139$".
			key = this.config.URL + "&" + sb.toString();
		} else {
			// Without a CacheConfig for this class name, the superclass builds the key.
			super.getCacheConfig();
		}
	}
}
