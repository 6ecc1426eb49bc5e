/*
 * Runs the coupon-selection request as an asynchronous HTTP task, and can answer it from a memory
 * cache entry first and a database row second. execute starts a task that reports back through the
 * Handler _hd. Messages with what 100 are routed by arg1 to Start, Progress, Error or Complete,
 * and messages with what 2046 re-run getData. Error posts 2046 after _delay while retries remain,
 * so a failed request loops back through the same handler. saveToCache adds a database write on
 * top of the inherited save, and getFromDb uses only the inherited save so a row it has just read
 * is not written back.
 */
package com.norvavel.ule.api.service.android;

import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.cache.DataMemoryCacheProvider;
import com.norvavel.ule.api.cache.android.CacheDatabaseObj;
import com.norvavel.ule.api.cache.android.DataDbCacheProvider;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingSelectCouponInfoService;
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

/**
 * 查询优惠券
 */
public class AsyncShoppingSelectCouponInfoService extends ShoppingSelectCouponInfoService {

	private static final String TAG = "AsyncShoppingSelectCouponInfoService";
	
	public  AsyncShoppingSelectCouponInfoService(
			 String apikey,
			 AppInfo app,
			 UserInfo user,
			 DeviceInfo device,
			 String charset,String signtype,String version,String sign){
		// The endpoint is fixed to the coupon-selection URL constant; every other argument is
		// passed through unchanged.
		super(ConstData.API_URL_selectCoupon, apikey, app, user, device, charset, signtype, version, sign );
	}
	
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSelectCouponInfoService#execute(com.norvavel.ule.api.Configitem)
	 */
	@Override
	protected void execute(Configitem config) {
		try {
			  // The task gets _hd, so its events arrive later as messages on that handler; if
			  // construction or start throws, the error is only printed.
			  new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),config).start();	

		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSelectCouponInfoService#getCache(java.lang.String)
	 */
	@Override
	protected boolean getCache(String cacheKey) {
		try {
			// 内存缓存优先
			HashMap map = DataMemoryCacheProvider.get(cacheKey);
			if(map != null){
				// A memory entry is a map whose first key is the expiry as a string and whose
				// value is the cached result; only that first key is read.
				String exp = (String)map.keySet().iterator().next();
				httptaskresult result = (httptaskresult)map.get(exp);
				if(result != null){
					// An expired memory entry is removed and the lookup falls through to the
					// database rather than reporting a miss.
					if(isExpired(exp)){
						// 从服务器获取的新数据已过期，移除缓存，使用数据库缓存
						DataMemoryCacheProvider.remove(cacheKey);
						return getFromDb(cacheKey);
					}
					UleLog.info(TAG, "GET data from memory cache");
					// A hit is delivered through Complete, as a finished request would be, and
					// true tells the caller no request is needed.
					this.Complete(result);
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception here, such as a failed cast, is printed and the database is tried
			// next.
			e.printStackTrace();
		}
		
		// 数据库缓存
		return getFromDb(cacheKey);
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSelectCouponInfoService#setCacheByProperties()
	 */
	@Override
	protected void setCacheByProperties() {
		Properties prop = new Properties();    
		InputStream fs = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			// A missing resource gives a null stream, so nothing is loaded and the default below
			// applies.
			if(fs!=null)prop.load(fs);
		} catch (IOException e) {
			e.printStackTrace();
		}    
		// The setting is looked up under this class's fully qualified name and falls back to the
		// default string when there is no entry.
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSelectCouponInfoService#saveToCache(long, com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		saveToDb(expired, result);
	}
	
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		// The response is cast to String, so only text responses can be stored in a row.
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		
		// myExpired chooses between updating an existing row and inserting a new one.
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	private boolean getFromDb(String cacheKey){
		CacheDatabaseObj objFromDb = DataDbCacheProvider.get(cacheKey);
		if(objFromDb != null){
			httptaskresult resultFromDb = new httptaskresult(config, objFromDb.data);
			resultFromDb.contentEncode = objFromDb.encode;
			resultFromDb.contentLength = objFromDb.length;
			resultFromDb.contentType = objFromDb.type;
			resultFromDb.responseCode = objFromDb.ret_code;
			resultFromDb.Message = objFromDb.msg;
			// An expired row is deleted and false is returned; a live row completes the request
			// instead.
			if(isExpired(String.valueOf(objFromDb.expired))){
				// 从服务器获取的新数据已过期，移除旧缓存
				DataDbCacheProvider.remove(cacheKey);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(resultFromDb);
				// This calls the inherited save rather than this class's override, so the row is
				// not rewritten to the database.
				super.saveToCache(objFromDb.expired, resultFromDb);
				return true;
			}
		}
		return false;
	}
	
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;
		// Any other arg1 value is ignored.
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
		// Each error uses up one retry and schedules a 2046 message after _delay milliseconds;
		// with _count 2, the first two errors retry and the third reaches the else branch.
		if (_retryAble == true && _count > 0) {
			_count--;
			Timer  timer=new Timer();		
			TimerTask  task= new TimerTask(){
				public void run(){
					try{	
						// The timer thread only posts the message; getData then runs on the
						// handler's thread.
						Message msg = _hd.obtainMessage(2046);
						_hd.sendMessage(msg);
					}catch(Exception e){
						e.printStackTrace();
					}

				}};
		 timer.schedule(task, _delay);	//设置延时任务
		}else if (this.serviceLinstener != null && !myExpired){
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
			// 2046 is the retry trigger posted by Error, 100 carries task events that
			// OnHttpTaskEvent decodes, and other codes are ignored.
			if (msg.what == 2046) {
					try {
						getData();
					}catch(Exception e){
						e.printStackTrace();
					}
		
			} else if (msg.what == 100) {
				// 如果消息是UI主线程的任务，立即执行
				OnHttpTaskEvent(msg);
			}
		};
	};
	
}
