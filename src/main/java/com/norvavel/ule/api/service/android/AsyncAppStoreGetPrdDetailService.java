/*
 * Queries a product's detail asynchronously on Android and adds a two-level cache in front of the
 * inherited request logic. getCache looks in the in-memory provider first, then in the database
 * provider, and sends any hit straight to Complete. Network work runs in runablehttptask4ule,
 * which reports back through the Handler _hd. OnHttpTaskEvent routes those reports to Complete,
 * Error, Progress or Start. saveToCache writes each fresh result to both levels, and Error re-runs
 * getData through the same Handler until the inherited retry count is used up.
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
import com.norvavel.ule.api.service.AppStoreGetPrdDetailService;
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

/** Android平台查询商品详细信息服务异步实现类<br/>
 * 平台应用商品详细信息查询服务<br/>
 * 异步实现<br/>
 */
public class AsyncAppStoreGetPrdDetailService extends AppStoreGetPrdDetailService  {
	/**日志标签 */
	private static final String TAG="AsyncAppStoreGetPrdDetailService"; 
	
	/**
	 * Per-class cache settings, looked up by fully qualified class name; while null, the default
	 * cache string and the superclass key logic apply.
	 */
	CacheConfig cacheConfig;
	
	/**查询商品详细信息异步服务实例<br/>
	 * @param URL	平台地址
	 * @param LoginName	用户登录帐号*/
	public AsyncAppStoreGetPrdDetailService(String URL,AppInfo app,UserInfo user,DeviceInfo device,
			String TransferID,String Ver,String Sign,String LoginName,String _deviceUUID,String lng,String ltd)
	{
		super(URL,app,user,device,TransferID,Ver,Sign,LoginName,_deviceUUID,lng,ltd);
		
		// This runs after the superclass constructor returns, so any overridden method that
		// constructor calls still sees cacheConfig as null.
		cacheConfig = UleApiForAndroidConfig.cacheConfigs.get(this.getClass().getName());
		if(cacheConfig == null){
			this.cache = "0#-1#0";
		}else{
			this.cache = cacheConfig.cfg;
		}
	}

	/** 处理HTTP异步任务事件
	 * @param msg
	 *  */
	final void OnHttpTaskEvent(Message msg) {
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
	 * Rebuilds an httptaskresult from the stored body and headers, and returns true only when an
	 * unexpired row was found and already passed to Complete; expired rows are deleted instead of
	 * served.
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
	 * myExpired chooses DataDbCacheProvider.update over put; Response is cast to String, so a body
	 * of any other type throws ClassCastException here.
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
	 * Retries while _retryAble is set and _count is positive, decrementing _count each time: with
	 * _count at 2, the first two errors schedule retries and the third reaches the listener,
	 * unless myExpired is set.
	 */
	@Override
	/*** 请求异常<br/>
	 * <br/>
	 * @param arg0	事件参数*/
	public void Error(httptaskresult arg0) {
        if(this._retryAble && this._count > 0){
        	this._count = this._count-1;
        	// Each retry gets its own Timer, which fires once after _delay milliseconds on its own
        	// thread; posting 2046 to _hd moves getData back onto the Handler's thread.
        	Timer timer = new Timer();
        	TimerTask timerTask = new TimerTask(){
    			/**重写run方法*/
    			@Override
    			public void run() {
    				try {
    					Message msg = AsyncAppStoreGetPrdDetailService.this._hd.obtainMessage(2046);
						AsyncAppStoreGetPrdDetailService.this._hd.sendMessage(msg);
    					
					} catch (Exception e) {
						UleLog.excaption(e);
					}
    				
    			}
        	};
        	timer.schedule(timerTask, this._delay);       	
        }else{
			if (_getPrdDetailServiceLinstener != null && !myExpired)
				_getPrdDetailServiceLinstener.failure(arg0);
        }
	}
	
	public Handler GetHttpTaskHandler()
	{
		return this._hd;
	}

	/**
	 * Passes _hd as the task's callback handler; an httptaskException is only logged, so neither
	 * Error nor the listener is told.
	 */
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
	 * Each memory entry is a map keyed by its expiry string, and only the first key is read; a
	 * missing or expired entry, a null result, or any exception falls through to getFromDb.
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
    	// The key is config.URL, then "&", then name#value$ for each configured param that names a
    	// public field, in params order; params [a, b] with a=1 and b=2 give URL&a#1$b#2$. Params
    	// matching no field are skipped.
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

	@Override
	protected void saveToCache(long expireTime, httptaskresult result) {
		super.saveToCache(expireTime, result);
		
		saveToDb(expireTime,result);
	}

	/** 配置项从读取配置文件中的配置信息<br/>
	 * <br/>*/
	@Override
	protected void setCacheByProperties() {
		// This local config hides the inherited config field; if the resource is missing, the
		// properties stay empty and cache takes the default string.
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
