/*
 * Asynchronous Android version of the store item lookup, with three constructors that pass growing
 * sets of filter arguments to the superclass and then pick the cache setting. Requests run on a
 * task that posts its events to _hd, which calls Start, Progress, Complete or Error on this
 * object. Before the network is used, getCache checks the memory cache and then the database
 * cache, and a database hit is copied back into memory. Fresh results are stored in both layers
 * under a key built from the URL and selected public fields. Failed requests can be retried after
 * a delay before the listener is told.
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
import com.norvavel.ule.api.service.ShoppingItemsByStoreService;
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

public class AsyncShoppingItemsByStoreService extends ShoppingItemsByStoreService {

	private final static String TAG = "AsyncShoppingItemsByStoreService";
	/**
	 * Message 2046 comes from the retry timer and 100 from the HTTP task; both run on the thread
	 * this Handler was created on, not on the Timer or worker thread.
	 */
	Handler _hd = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046: retry request, 100: http task event
			if(msg.what==2046)
				try {
					getData();
				} catch (Exception e) {
					UleLog.excaption(e);
				}
			else if(msg.what==100){
				OnHttpTaskEvent(msg);
			}
		}
		
	};
	
	/**
	 * Field initializers run once the superclass constructor returns, so this is already set when
	 * each constructor body below checks it.
	 */
	CacheConfig cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
	
	public AsyncShoppingItemsByStoreService(String URL,AppInfo app,UserInfo user,DeviceInfo dev,String clmID,String marketID,
			String baseInfo,String SignKey,String ShopCode,String Area,
			int CategoryNo,int pageIndex, int pageSize) {
		super(URL, app, user, dev, clmID, marketID, baseInfo, SignKey, 
				ShopCode, Area, CategoryNo, pageIndex, pageSize);
		if(cacheConfig == null){
			this.cache = "0#-1#0";
		}else{
			this.cache = cacheConfig.cfg;
		}
	}

	/**
	 * Same cache choice as the first constructor, with a start price added to the superclass call.
	 */
	public AsyncShoppingItemsByStoreService(String URL, AppInfo app,
			UserInfo user, DeviceInfo dev, String clmID, String marketID,
			String baseInfo, String SignKey, String ShopCode, String Area,
			int CategoryNo, int pageIndex, int pageSize,
			String PriceStart) {
		super(URL, app, user, dev, clmID, marketID, baseInfo, SignKey, ShopCode,
				Area, CategoryNo, pageIndex, pageSize, PriceStart);
		if(cacheConfig == null){
			this.cache = "0#-1#0";
		}else{
			this.cache = cacheConfig.cfg;
		}
	}

	/**
	 * Adds end price, brand and sort to the previous constructor's arguments and chooses cfg in
	 * the same way.
	 */
	public AsyncShoppingItemsByStoreService(String URL, AppInfo app,
			UserInfo user, DeviceInfo dev, String clmID, String marketID,
			String baseInfo, String SignKey, String ShopCode, String Area,
			int CategoryNo, int pageIndex, int pageSize,
			String PriceStart, String PriceEnd, String brand, String sort) {
		super(URL, app, user, dev, clmID, marketID, baseInfo, SignKey, ShopCode,
				Area, CategoryNo, pageIndex, pageSize, PriceStart,
				PriceEnd, brand, sort);
		if(cacheConfig == null){
			this.cache = "0#-1#0";
		}else{
			this.cache = cacheConfig.cfg;
		}
	}

	final void OnHttpTaskEvent(Message msg)
    {
        httptaskresult e = (httptaskresult)msg.obj;
        // Event codes in arg1 map to 5 complete, 4 error, 3 progress and 2 start; other codes do
        // nothing.
        switch(msg.arg1){
        case 5:
        	Complete(e);
        	break;
        case 4:
        	Error(e);
        	break;
        case 3:
        	Progress(e);
        	break;
        case 2:
        	Start(e);
        	break;
        }
    }

	/**
	 * Returns true only for a stored row that has not expired; an expired row is deleted and false
	 * is returned, so the caller goes to the network.
	 */
	private boolean getFromDb(String key){
		boolean ret = false;
		CacheDatabaseObj data = DataDbCacheProvider.get(key);
		if(data!=null){
			String expired = String.valueOf(data.expired);
			httptaskresult result = new httptaskresult(super.config, data.data);
			result.contentEncode = data.encode;
			result.contentLength = data.length;
			result.contentType = data.type;
			result.responseCode = data.ret_code;
			result.Message = data.msg;
			if(super.isExpired(expired)){
				//expired
				DataDbCacheProvider.remove(key);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				// The result is delivered first and then stored in memory through the superclass
				// method, which skips the database write this class's override would add.
				Complete(result);
				//save to memory cache
				super.saveToCache(data.expired, result);
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Whether the row is updated or inserted depends on myExpired; key must already hold the value
	 * built by getCacheConfig.
	 */
	private void saveToDb(long expired,httptaskresult result) {
			CacheDatabaseObj data = new CacheDatabaseObj();
			data.name = this.getClass().getName();
			data.data = (String) result.Response;
			data.key = key;
			data.expired = expired;
			data.ret_code = result.responseCode;
			data.msg = result.Message;
			data.length = result.contentLength;
			data.type = result.contentType;
			data.encode = result.contentEncode;
			if(this.myExpired) {
				DataDbCacheProvider.update(data);
			}else{
				DataDbCacheProvider.put(data);
			}
	}

	@Override
	public void Error(httptaskresult e) {
		// _count limits how many retries this method schedules, and each retry goes through the
		// handler so getData does not run on the Timer's thread. Failure goes to the listener only
		// if none remain and myExpired is false.
		if(this._retryAble && _count>0){
			_count--;
			Timer t = new Timer();
			t.schedule(new TimerTask(){

				@Override
				public void run() {
					try {
						Message msg = _hd.obtainMessage(2046);
	    				_hd.sendMessage(msg);
					} catch (Exception e1) {
						UleLog.excaption(e1);
					}
				}
				
			}, _delay);
		}else if(serviceLinstener != null && !this.myExpired){
        	serviceLinstener.Failure(e);	
        }
	}

	public Handler GetHttpTaskHandler()
    {
        return this._hd;
    }
	
	@Override
	protected void execute(Configitem item) {
        try
        {
            // Creating the task with _hd is what ties its events back to OnHttpTaskEvent.
            new runablehttptask4ule(super.getExcecutor(), GetHttpTaskHandler(), item).start();
        }
        catch(httptaskException e)
        {
            UleLog.excaption(e);
        }
	}

	@Override
	protected boolean getCache(String key) {
		//memory cache first, then database cache
		boolean result = false;
		try {
			HashMap<String, httptaskresult> data = DataMemoryCacheProvider.get(key);
			if(data != null){
				// Only the first expiry key of the memory map is used, along with the result
				// stored under it.
				String expired = data.keySet().iterator().next();
				httptaskresult r = data.get(expired);
				if(r != null){
					if(super.isExpired(expired)){
						//expired
						DataMemoryCacheProvider.remove(key);
						// This returns right away, so an expired memory hit leads to at most one
						// database lookup.
						return getFromDb(key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(r);
						result = true;
					}
				}
			}
		} catch (Exception e) {
			// After an exception, result stays false and the database lookup below still runs.
			UleLog.excaption(e);
		}
		if(!result) {
			result = getFromDb(key);
		}
		
		return result;
	}

	@Override
	protected void getCacheConfig() {
		// Without a class configuration the superclass builds the key. Otherwise each param in
		// order is matched against getFields, so only public fields count. A match adds
		// name#value$ to the key; a failed read is logged and skipped.
		if(cacheConfig != null){
			Class<?> clazz = this.getClass();
			Field[] fs = clazz.getFields();
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<cacheConfig.params.size();i++){
				String p = cacheConfig.params.get(i);
				for(int f=0;f<fs.length;f++){
					if(p.equals(fs[f].getName())){
						try {
							Object value = fs[f].get(this);
							builder.append(fs[f].getName()).append("#").append(value).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
					}
				}
			}
			this.key = new StringBuilder(String.valueOf(config.URL)).append("&").append(builder.toString()).toString();
		}else{
			super.getCacheConfig();
		}
	}

	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		// Memory is written before the database row, and both receive the same expiry.
		super.saveToCache(expired, result);
		saveToDb(expired,result);
	}
	
	@Override
	protected void setCacheByProperties(){
		// The properties file is read as a classpath resource; if it is absent or cannot be read,
		// the class name lookup returns the default string.
		Properties props = new Properties();  
        InputStream fin = this.getClass().getResourceAsStream("/assets/uleapi.properties");  
        try {  
            if (fin != null) {
            	props.load(fin);
            }
        } catch (IOException e) {  
        	UleLog.excaption(e);
        }

		this.cache = props.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: "+this.cache);
	}

}
