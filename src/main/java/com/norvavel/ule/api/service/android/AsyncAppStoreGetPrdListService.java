/*
 * Queries a product list asynchronously on Android and puts a memory-then-database cache in front
 * of the inherited request flow. A call to getCache is answered from memory, or from the database
 * if memory misses, and only a miss leaves the request to the network task. The task reports back
 * through _hd, which hands events to OnHttpTaskEvent and on to Complete, Error, Progress or Start.
 * Fresh results are stored at both cache levels, and failures are retried on a timer while the
 * inherited retry counter allows it.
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
import com.norvavel.ule.api.service.AppStoreGetPrdListService;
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

/** Android平台查询商品列表服务异步实现类<br/>
 * 平台应用商品列表查询服务异步实现类<br/>
 */
public class AsyncAppStoreGetPrdListService extends
		AppStoreGetPrdListService {
	/**日志标签 */
	private static final String TAG="AsyncAppStoreGetPrdListService";
	
	/**
	 * Holds the entry registered for this class name in UleApiForAndroidConfig; it decides both
	 * the cache string and how getCacheConfig builds the key.
	 */
	CacheConfig cacheConfig;
	
	/** 构造方法.
	 * @param URL	平台地址
	 * @param LoginName	用户登录帐号
	 * */
	public AsyncAppStoreGetPrdListService(
			String URL,AppInfo app,UserInfo user,DeviceInfo device,
			String TransferID,String Ver,String Sign,String LoginName,String _deviceUUID,String lng
			) {
		super(
				URL,
				app,user,device,
				TransferID,Ver,Sign,
				LoginName,_deviceUUID,lng
			);
		
		// Without a registered entry, cache falls back to the default string.
		cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
		if(cacheConfig == null){
			this.cache = "0#-1#0";
		}else{
			this.cache = cacheConfig.cfg;
		}
	}

	
	/** 事件处理方法
	 * @param msg	消息
	 * <br/>
	  */
	final void OnHttpTaskEvent(Message msg) {
		// A msg.obj that is not an httptaskresult throws ClassCastException here; arg1 values
		// other than 2 to 5 are dropped without notice.
		httptaskresult result=(httptaskresult)msg.obj;
		switch (msg.arg1)
		{
			case 5:
				this.Complete(result);
				break;
			case 4:
				this.Error(result);
				break;
			case 3:
				this.Progress(result);
				break;
			case 2:
				this.Start(result);
				break;
		}
	}
	
	/** Handler */
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				
			//重试消息
			if(msg.what==2046){
				try {	
					getData();
				} catch (Exception e1) {
					UleLog.excaption(e1);
				}						
			}
			//HTTP任务事件
			else if(msg.what==100){
				OnHttpTaskEvent(msg);
			}			
		}			
	};	
	
	/**
	 * A hit is delivered through Complete before returning true, so callers must not deliver it
	 * again; an expired row is removed and reported as a miss.
	 */
	private boolean getFromDb(String cacheKey){
		boolean cached = false;
		CacheDatabaseObj obj = DataDbCacheProvider.get(cacheKey);
		if(obj != null){
			httptaskresult result = new httptaskresult(config,obj.data);
			
			result.contentEncode = obj.encode;
			result.contentLength = obj.length;
			result.contentType = obj.type;
			result.responseCode = obj.ret_code;
			result.Message = obj.msg;
			
			// The stored expiry is a long, so it is turned into the same string form that getCache
			// passes to isExpired for memory entries.
			if(isExpired(String.valueOf(obj.expired))){
				DataDbCacheProvider.remove(cacheKey);
				
				//过期失效
				cached = false;
			}else{
				UleLog.info(TAG, "GET data from database cache");
				
				Complete(result);
				//同步到内存缓存区
				super.saveToCache(obj.expired, result);
				
				cached = true;
			}			
		}
		
		return cached;
	}
	
	/**
	 * The row is keyed by the current key field, so getCacheConfig must have set key first.
	 */
	private void saveToDb(long expireTime,httptaskresult result){
		//保存到数据库缓存区
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.name = this.getClass().getName();
		obj.data = (String)result.Response;
		obj.key = key;		
		obj.expired = expireTime;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;

		if(this.myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	/**
	 * Each error with retries left lowers _count by one and schedules a fresh getData; once _count
	 * reaches 0, or if retry is off, the listener gets failure, but only when myExpired is false.
	 */
	@Override
	/*** 请求异常<br/>
	 * <br/>
	 * @param arg0	事件参数*/
	public void Error(httptaskresult arg0) {
        if(this._retryAble && this._count > 0){
        	this._count = this._count-1;
        	Timer timer = new Timer();
        	TimerTask timerTask = new TimerTask(){
    			/**重写run方法*/
    			@Override
    			public void run() {
    				try {
    					Message msg = AsyncAppStoreGetPrdListService.this._hd.obtainMessage(2046);
						AsyncAppStoreGetPrdListService.this._hd.sendMessage(msg);
    					
					} catch (Exception e) {
						UleLog.excaption(e);
					}
    				
    			}
        	};
        	// The Timer thread cannot touch the Handler's thread directly, so the task only posts
        	// message 2046 and the Handler does the retry.
        	timer.schedule(timerTask, this._delay);       	
        }else{
			if (_getPrdListServiceLinstener != null && !myExpired)
				_getPrdListServiceLinstener.failure(arg0);
        }
	}
	
	public Handler GetHttpTaskHandler()
	{
		return this._hd;
	}

	@Override
	/**执行HTTP任务<br/>
	 * <br/>
	 * @param config	配置项*/
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule task = new runablehttptask4ule(this.getExcecutor(), this.GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	/**
	 * An expired memory entry is removed first, then the database is tried, so a stale memory copy
	 * never hides a fresh database row.
	 */
	@Override
	protected boolean getCache(String key){
		try {
			HashMap<String, httptaskresult> resultMap = DataMemoryCacheProvider.get(key);
			if(resultMap != null){
				String expire = resultMap.keySet().iterator().next();
				
				//直接拿缓存之前，先判断缓存是否过时
				httptaskresult result = resultMap.get(expire);
				if(result != null){
					if(isExpired(expire)){
						DataMemoryCacheProvider.remove(key);
						
						return this.getFromDb(key);
					}else{
						UleLog.info(TAG, "GET data from memory cache");
						Complete(result);
						
						return true;
					}
				}
			}			
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		
		return this.getFromDb(key);
	}
	
	/**
     * 取得请求结果的缓存配置
     */
    @Override
    protected void getCacheConfig() {
    	// getFields covers public fields, inherited ones included. With params [p, q] and values 7
    	// and 8, the key is URL&p#7$q#8$; an empty params list gives URL& alone.
    	if(cacheConfig != null){
    		Field[] fs = this.getClass().getFields();
    		StringBuilder sb = new StringBuilder();
    		
    		for(int i = 0; i< cacheConfig.params.size(); i++){
    			String v = cacheConfig.params.get(i);
    			
	    		for(int j = 0; j< fs.length; j++){
	    			if(v.equals(fs[j].getName())){
	    				
	    				try {
							sb.append(fs[j].getName()).append("#").append(fs[j].get(this)).append("$");
						} catch (IllegalArgumentException e) {
							UleLog.excaption(e);
						} catch (IllegalAccessException e) {
							UleLog.excaption(e);
						}
						break;
	    			}
	    		}
    		}
	    	
    		key = config.URL + "&" + sb.toString();
    	}else{
    		super.getCacheConfig();
    	}
    }

	/**
	 * Memory is filled first, then the database, so both levels hold the same expiry.
	 */
	@Override
	protected void saveToCache(long expireTime, httptaskresult result) {
		super.saveToCache(expireTime, result);
		
		saveToDb(expireTime,result);
	}

	/** 配置项从读取配置文件中的配置信息<br/>
	 * <br/>*/
	@Override
	protected void setCacheByProperties() {
		// If the properties resource is absent, load is skipped and cache ends up as the default
		// string.
		Properties config = new Properties();
    	InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)config.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		this.cache = config.getProperty(this.getClass().getName(), "0#-1#0");
		UleLog.debug(TAG, "setCacheByProperties cache: "+this.cache);
	}

}
