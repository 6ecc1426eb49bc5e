/*
 * Checks asynchronously whether a product is in the user's favorites, with the same
 * memory-then-database cache wrapped around the inherited request flow. getCache tries memory
 * first, then the database; a hit goes straight to Complete. Otherwise the network task reports
 * back through _hd, and OnHttpTaskEvent hands its events on. A fresh result is saved to both
 * levels through saveToCache, and errors are retried on a timer until the inherited _count runs
 * out, after which serviceLinstener.Failure is called.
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
import com.norvavel.ule.api.service.ShoppingFavoriteIsCollectionServer;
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
import java.util.TimerTask;

/** 判断是否被Android平台收藏商品是否被收藏异步实现类
 * 无线平台 商品是否被收藏异步服务实现类
 */
public class AsyncFavoriteIsCollectionServer extends ShoppingFavoriteIsCollectionServer {
	
	/** 日志标签 */
	private static final String TAG="AsyncFavoriteIsCollectionServer";

	/**商品是否被收藏异步服务实例
	 * @param URL	平台地址
	 * @param app	app的key值
	 * @param user	用户
	 * @param sign	数据验证用的签名
	 * @param device	设备
	 * <br/>*/
	public AsyncFavoriteIsCollectionServer(
			String URL
			, AppInfo app, UserInfo user, DeviceInfo device
			, String TransferID, String Ver, String sign
			, String LoginName, String _deviceUUID, String deviceType
			) {
		super(
				URL
				, app, user, device
				, TransferID, Ver, sign
				, LoginName, _deviceUUID, deviceType
			);
	}


	/** 事件处理方法
	 * @param msg	消息
	 * <br/>*/
	final void OnHttpTaskEvent(Message msg) {
		// The msg.obj cast expects an httptaskresult; any arg1 outside 2 to 5 is silently ignored.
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
	
	/** HTTP任务处理类 */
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
	 * Returns true only after an unexpired row has been passed to Complete and copied into memory;
	 * an expired row is deleted and counts as a miss.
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
	 * Stores the row under the current key; myExpired picks update over put. A non-String Response
	 * throws ClassCastException at the cast.
	 */
	private void saveToDb(long expireTime,httptaskresult result){
		//保存到数据库缓存区
		CacheDatabaseObj obj = new CacheDatabaseObj();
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
	 * With _count at 1, the first error schedules one retry and a second error calls
	 * serviceLinstener.Failure, unless myExpired is set.
	 */
	@Override
	/*** 请求异常<br/>
	 * <br/>
	 * @param arg0	事件参数*/
	public void Error(httptaskresult arg0) {
        if(this._retryAble && this._count > 0){
        	this._count = this._count-1;
        	Timer timer = new Timer();
        	// The timer fires once after _delay milliseconds on its own thread, and the 2046
        	// message brings the retry back to _hd's thread.
        	TimerTask timerTask = new TimerTask(){
    			/**重写run方法*/
    			@Override
    			public void run() {
    				try {
    					Message msg = AsyncFavoriteIsCollectionServer.this._hd.obtainMessage(2046);
						AsyncFavoriteIsCollectionServer.this._hd.sendMessage(msg);
    					
					} catch (Exception e) {
						UleLog.excaption(e);
					}
    				
    			}
        	};
        	timer.schedule(timerTask, this._delay);       	
        }else{
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(arg0);
        }
	}
	
	public Handler GetHttpTaskHandler()
	{
		return this._hd;
	}

	/**
	 * An httptaskException from building the task is only logged, so no Error call follows it.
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
	 * Only the first key of the memory map is read as the expiry; a null or expired result, or an
	 * exception, falls back to getFromDb.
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
	 * Writes to memory through super, then to the database, so both levels share the expiry.
	 */
	@Override
	protected void saveToCache(long expireTime, httptaskresult result) {
		super.saveToCache(expireTime, result);
		
		saveToDb(expireTime,result);
	}

	@Override
	protected void setCacheByProperties() {
		// This local config hides the inherited field; a missing resource leaves cache at the
		// default string.
		Properties config = new Properties();
    	InputStream in = getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(in!=null)config.load(in);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		
		this.cache = config.getProperty(this.getClass().getName(), "0#-1#0");
		
	}
}
