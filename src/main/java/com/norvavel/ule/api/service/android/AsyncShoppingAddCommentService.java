/*
 * Android favorite-adding request for the shopping cart. The HTTP call runs through
 * runablehttptask4ule, which reports back through taskHandler. Messages with what 100 are routed
 * by arg1 to Start, Progress, Error or Complete. Lookups try the memory cache and then the
 * database cache, and a hit is delivered through Complete. Saves write to both layers. An error
 * either schedules a retry, which posts what 2046 back to rerun getData, or reports Failure to the
 * listener.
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
import com.norvavel.ule.api.service.ShoppingAddCommentService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 购物车写评论
 */
public class AsyncShoppingAddCommentService extends ShoppingAddCommentService{
	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that builds the
	 * service. Message codes other than 2046 and 100 are ignored.
	 */
	Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2046){
				// 重试请求
				try{		
					getData();
				}catch (Exception e) {
					UleLog.excaption(e);
				}
			}
			else if(msg.what==100){				
				OnHttpTaskEvent(msg);
			}
		}
	};
	
	private static final String TAG = "AsyncShoppingAddCommentService";
	
	/**
	 * 事件通知
	 * @param msg
	 */
	final void OnHttpTaskEvent(Message msg) {
		// obj must be an httptaskresult. An arg1 value outside 2 to 5 produces no callback.
		httptaskresult info = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(info);
			break;
		case 3:
			Progress(info);
			break;
		case 4:
			Error(info);
			break;
		case 5:
			Complete(info);
			break;
		}
	}
	
	/**
	 * Returns true only for a stored row that has not expired. That row is rebuilt into a result
	 * and delivered through Complete.
	 */
	private boolean getFromDb(String key){
		boolean flag = false;
		CacheDatabaseObj dbObj = DataDbCacheProvider.get(key);
		if(dbObj != null){
			httptaskresult myResult = new httptaskresult(
					AsyncShoppingAddCommentService.this.config, dbObj.data);
			myResult.contentEncode = dbObj.encode;
			myResult.contentLength = dbObj.length;
			myResult.contentType = dbObj.type;
			myResult.responseCode = dbObj.ret_code;
			myResult.Message = dbObj.msg;
			// isExpired takes a string, so the long expiry is passed in decimal form. An expired
			// row is deleted and counts as a miss.
			if(isExpired(String.valueOf(dbObj.expired))){
				DataDbCacheProvider.remove(key);
				return false;
			}
			UleLog.info(TAG,"GET data from database cache");
			Complete(myResult);
			// Calls the superclass so the row refills only the memory cache, instead of being
			// written back to the database by this class's saveToCache.
			super.saveToCache(dbObj.expired, myResult);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Stores the row under the service's key field. Response must be a String or the cast throws
	 * ClassCastException. myExpired chooses update over insert.
	 */
	private void saveToDb(long expired, httptaskresult result){
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	@Override
	public void Error(httptaskresult result) {
		// Each error uses one retry. With _count 2, the first two errors schedule retries after
		// _delay ms and the third reports Failure. The timer only posts 2046, so getData runs on
		// the handler's thread.
		if (_retryAble && _count > 0) {
			_count--;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Message msg = taskHandler
								.obtainMessage(2046);
						taskHandler.sendMessage(msg);
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
			}, _delay);
		} else {
			if (serviceLinstener != null && !myExpired)
				serviceLinstener.Failure(result);
		}
	}
	
	public AsyncShoppingAddCommentService(String url, AppInfo appinfo,
			UserInfo userinfo, DeviceInfo deviceinfo, String orderId,
			String grade, String price, ShoppingAddCommentService.CommentInfo commentInfo) {
		super(url, appinfo, userinfo, deviceinfo, orderId, grade, price, commentInfo);
	}
	 
	/**
	 * taskHandler
	 * 
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return taskHandler;
	}
	
	@Override
	protected void execute(Configitem config){
		try {
			new runablehttptask4ule(getExcecutor(), GetHttpTaskHandler(), config)
					.start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected boolean getCache(String key) {
		try {
			// The map's key is the value isExpired checks, and its value is the cached result.
			// Only the first key is read. An empty map makes next throw NoSuchElementException,
			// which is caught below and falls back to the database.
			HashMap cacheData = DataMemoryCacheProvider.get(key);
			if (cacheData != null) {
				Iterator mapIterator = cacheData.keySet().iterator();
				String k = (String) mapIterator.next();
				httptaskresult value = (httptaskresult)cacheData.get(k);
				if (value != null) {
					if(isExpired(k)){
						DataMemoryCacheProvider.remove(key);
						return getFromDb(key);
					}
					UleLog.info(TAG,"GET data from memory cache");
					Complete(value);
					return true;
				}
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
		return getFromDb(key);
	}
	
	@Override
	protected void saveToCache(long expried, httptaskresult result){
		super.saveToCache(expried, result);
		saveToDb(expried, result);
	}
	
	@Override
	protected void setCacheByProperties(){
		Properties props = new Properties();
		InputStream fileStream=null;
		// A missing resource gives a null stream, so loading is skipped and the default "0#-1#0"
		// applies under this class's full name.
		fileStream = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			if(fileStream!=null)props.load(fileStream);
		} catch (IOException e) {
			UleLog.excaption(e);
		}
		cache = props.getProperty(this.getClass().getName(),"0#-1#0");
	}

}
