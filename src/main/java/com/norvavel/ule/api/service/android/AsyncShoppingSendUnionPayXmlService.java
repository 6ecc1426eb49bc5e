/*
 * Runs the payment-XML request as an asynchronous HTTP task, and can serve its result from a
 * memory cache entry or, failing that, from a database row. execute hands the task the Handler
 * _hd. Task events return as what 100 messages that are dispatched on arg1, and what 2046 messages
 * re-run getData after an error. While retries remain, Error consumes one and schedules 2046 on a
 * Timer; once none remain, it reports Failure to the listener. Fresh results go to both the
 * inherited save and a database row, while database hits go only to the inherited save.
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
import com.norvavel.ule.api.service.ShoppingSendUnionPayXmlService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncShoppingSendUnionPayXmlService extends
		ShoppingSendUnionPayXmlService {
private static final String TAG = "AsyncShoppingSendUnionPayXmlService";
	
	public AsyncShoppingSendUnionPayXmlService(
			 String apikey,
			 AppInfo app,
			 UserInfo user,
			 DeviceInfo device,
			 String orderID,String orderAmount,String currencyType,String productID,String xmlContent){
		// No URL is passed here, so the superclass chooses the endpoint.
		super(apikey, app, user, device, orderID, orderAmount, currencyType, productID,xmlContent);
	}
    public AsyncShoppingSendUnionPayXmlService(
			 String apikey,
			 AppInfo app,
			 UserInfo user,
			 DeviceInfo device,
			 String orderID,String orderAmount,String currencyType,String productID,String notification_url,String xmlContent){
		// This constructor also takes notification_url and passes it through, with the rest in the
		// same order.
		super(apikey, app, user, device, orderID, orderAmount, currencyType, productID,notification_url,xmlContent);
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendUnionPayXmlService#execute(com.norvavel.ule.api.Configitem)
	 */
	@Override
	protected void execute(Configitem config) {
		try {
			  // The task reports through _hd, so results arrive as handler messages; a thrown
			  // httptaskException is only logged.
			  new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),config).start();	

		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendUnionPayXmlService#getCache(java.lang.String)
	 */
	@Override
	protected boolean getCache(String cacheKey) {
		try {
			// 内存缓存优先
			HashMap map = DataMemoryCacheProvider.get(cacheKey);
			if(map != null){
				// The expiry is stored as the entry's first key, and the result is the value under
				// it.
				String exp = (String)map.keySet().iterator().next();
				httptaskresult result = (httptaskresult)map.get(exp);
				if(result != null){
					// An expired memory entry is removed and the database copy is tried before a
					// miss is reported.
					if(isExpired(exp)){
						// 从服务器获取的新数据已过期，移除缓存，使用数据库缓存
						DataMemoryCacheProvider.remove(cacheKey);
						return getFromDb(cacheKey);
					}
					UleLog.info(TAG, "GET data from memory cache");
					// A memory hit finishes the request through Complete and returns true.
					this.Complete(result);
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception while reading the memory entry is logged, and the database lookup
			// still runs.
			UleLog.excaption(e);
		}
		
		// 数据库缓存
		return getFromDb(cacheKey);
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendUnionPayXmlService#saveToCache(long, com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		// The inherited save runs before the database row is written.
		saveToDb(expired, result);
	}
	
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// The cast means only a String response can be kept in the row.
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		
		// myExpired decides whether an existing row is updated or a new row is inserted.
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	private boolean getFromDb(String cacheKey){
		CacheDatabaseObj objFromDb = DataDbCacheProvider.get(cacheKey);
		if(objFromDb != null){
			// The row is turned back into a result with the current config and its stored status,
			// message and content fields.
			httptaskresult resultFromDb = new httptaskresult(config, objFromDb.data);
			resultFromDb.contentEncode = objFromDb.encode;
			resultFromDb.contentLength = objFromDb.length;
			resultFromDb.contentType = objFromDb.type;
			resultFromDb.responseCode = objFromDb.ret_code;
			resultFromDb.Message = objFromDb.msg;
			// Expired rows are deleted and false is returned, leaving the caller to fetch again.
			if(isExpired(String.valueOf(objFromDb.expired))){
				// 从服务器获取的新数据已过期，移除旧缓存
				DataDbCacheProvider.remove(cacheKey);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(resultFromDb);
				// Only the inherited save is called, so the database is not written a second time.
				super.saveToCache(objFromDb.expired, resultFromDb);
				return true;
			}
		}
		return false;
	}
	
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;
		// Unlisted arg1 values are ignored.
		switch (msg.arg1) {
		case 2:
			this.Start(result);
			break;
		case 3:
			this.Progress(result);
			break;
		case 4:
			this.Error(result);
			break;
		case 5:
			this.Complete(result);
			break;
		}
	}
	
	@Override
	public void Error(httptaskresult result){
		// With _count 3, the first three errors each schedule a retry after _delay milliseconds,
		// and the fourth reaches the listener.
		if (_retryAble == true && _count > 0) {
			_count--;
			Timer  timer=new Timer();		
			TimerTask  task= new TimerTask(){
				public void run(){
					try{	
						// The timer thread only posts the message; getData runs on the handler's
						// thread.
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					}catch(Exception e){
						UleLog.excaption(e);
					}

				}};
		 timer.schedule(task, _delay);	//设置延时任务
		}else if (this.serviceLinstener != null){
			this.serviceLinstener.Failure(result);
		}
	}
	
	public Handler GetHttpTaskHandler() {
		return _hd;
	}
	// 创建一个Handler实例，并实现消息“拉动”任务的方法
	Handler _hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2046 triggers a retry through getData, 100 carries task events for OnHttpTaskEvent,
			// and other codes are ignored.
			if (msg.what == 2046) {
					try {
						getData();
					}catch(Exception e){
						UleLog.excaption(e);
					}
		
			} else if (msg.what == 100) {
				// 如果消息是UI主线程的任务，立即执行
				OnHttpTaskEvent(msg);
			}
		};
	};

}
