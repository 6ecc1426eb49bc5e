/*
 * Runs the send-SMS request as an asynchronous HTTP task, and can answer it from a memory cache
 * entry before trying a database row. execute starts the task with the Handler _hd. Task events
 * come back as what 100 messages and are dispatched on arg1, and retry triggers come back as what
 * 2046 messages that call getData again. Error counts down _count and schedules those retries on a
 * Timer, and it reports Failure only once no retry is scheduled and myExpired is false. A new
 * result is saved twice, once by the inherited save and once as a database row, while a result
 * read from the database goes only through the inherited save.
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
import com.norvavel.ule.api.service.ShoppingSendSMSInfoService;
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
 * 发送手机短信
 */
public class AsyncShoppingSendSMSInfoService extends ShoppingSendSMSInfoService {

	private static final String TAG = "AsyncShoppingSendSMSInfoService";
	
	public AsyncShoppingSendSMSInfoService(
			 String apikey,
			 AppInfo app,
			 UserInfo user,
			 DeviceInfo device,
			 String charset,String signtype,String version,String message,String sign,String signvalue){
		// The URL is fixed to the send-SMS constant; message, sign and signvalue are passed
		// through alongside the common arguments.
		super(ConstData.API_URL_sendSmsInfo, apikey, app, user, device, charset, signtype, version, message,sign, signvalue);
	}
	
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendSMSInfoService#execute(com.norvavel.ule.api.Configitem)
	 */
	@Override
	protected void execute(Configitem config) {
		try {
			  // Events from the task reach this object only through _hd; a thrown
			  // httptaskException is printed and nothing further happens here.
			  new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),config).start();	

		} catch (httptaskException e) {
			e.printStackTrace();
		}
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendSMSInfoService#getCache(java.lang.String)
	 */
	@Override
	protected boolean getCache(String cacheKey) {
		try {
			// 内存缓存优先
			HashMap map = DataMemoryCacheProvider.get(cacheKey);
			if(map != null){
				// The entry's first key is its expiry string and its value the result; any further
				// keys are never read.
				String exp = (String)map.keySet().iterator().next();
				httptaskresult result = (httptaskresult)map.get(exp);
				if(result != null){
					// When the memory entry has expired, it is removed and the database copy gets
					// a chance before a miss is reported.
					if(isExpired(exp)){
						// 从服务器获取的新数据已过期，移除缓存，使用数据库缓存
						DataMemoryCacheProvider.remove(cacheKey);
						return getFromDb(cacheKey);
					}
					UleLog.info(TAG, "GET data from memory cache");
					// A cache hit completes the request through the same Complete callback that a
					// network response uses.
					this.Complete(result);
					return true;
				}
			}
		} catch (Exception e) {
			// A failure while reading the memory entry is printed, and the lookup continues with
			// the database.
			e.printStackTrace();
		}
		
		// 数据库缓存
		return getFromDb(cacheKey);
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendSMSInfoService#setCacheByProperties()
	 */
	@Override
	protected void setCacheByProperties() {
		Properties prop = new Properties();    
		InputStream fs = this.getClass().getResourceAsStream("/assets/uleapi.properties");
		try {
			// An absent resource leaves prop empty, so the default value below is used.
			if(fs!=null)prop.load(fs);
		} catch (IOException e) {
			e.printStackTrace();
		}    
		// The key is this class's fully qualified name; without a matching entry the default
		// string is kept.
		cache = prop.getProperty(this.getClass().getName(), "0#-1#0");
	}
	/* (non-Javadoc)
	 * @see com.norvavel.ule.api.service.ShoppingSendSMSInfoService#saveToCache(long, com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	protected void saveToCache(long expired, httptaskresult result) {
		super.saveToCache(expired, result);
		// The inherited save runs first, then the database row is written.
		saveToDb(expired, result);
	}
	
	private void saveToDb(long expired, httptaskresult result) {
		CacheDatabaseObj obj = new CacheDatabaseObj();
		obj.data = (String)result.Response;
		obj.key = key;
		obj.expired = expired;
		obj.ret_code = result.responseCode;
		obj.msg = result.Message;
		obj.length = result.contentLength;
		obj.type = result.contentType;
		obj.encode = result.contentEncode;
		
		// When myExpired is set the existing row is updated, otherwise a new row is put.
		if(myExpired){
			DataDbCacheProvider.update(obj);
		}else{
			DataDbCacheProvider.put(obj);
		}
	}
	
	private boolean getFromDb(String cacheKey){
		CacheDatabaseObj objFromDb = DataDbCacheProvider.get(cacheKey);
		if(objFromDb != null){
			// The result is rebuilt from the row using the current config plus the stored status,
			// message and content headers.
			httptaskresult resultFromDb = new httptaskresult(config, objFromDb.data);
			resultFromDb.contentEncode = objFromDb.encode;
			resultFromDb.contentLength = objFromDb.length;
			resultFromDb.contentType = objFromDb.type;
			resultFromDb.responseCode = objFromDb.ret_code;
			resultFromDb.Message = objFromDb.msg;
			// An expired row is deleted and the method returns false; otherwise the row completes
			// the request and true is returned.
			if(isExpired(String.valueOf(objFromDb.expired))){
				// 从服务器获取的新数据已过期，移除旧缓存
				DataDbCacheProvider.remove(cacheKey);
			}else{
				UleLog.info(TAG, "GET data from database cache");
				Complete(resultFromDb);
				// Only the inherited save is used here, so the row that was just read is not
				// stored again.
				super.saveToCache(objFromDb.expired, resultFromDb);
				return true;
			}
		}
		return false;
	}
	
	final void OnHttpTaskEvent(Message msg) {
		httptaskresult result = (httptaskresult) msg.obj;
		// arg1 values 2 to 5 map to Start, Progress, Error and Complete; any other value does
		// nothing.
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
		// With _count 1, the first error decrements it to 0 and schedules one retry after _delay
		// milliseconds; the next error falls to the else branch.
		if (_retryAble == true && _count > 0) {
			_count--;
			Timer  timer=new Timer();		
			TimerTask  task= new TimerTask(){
				public void run(){
					try{	
						// Posting to _hd moves the retry from the timer thread onto the handler's
						// thread.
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
			// 2046 re-runs getData, and 100 carries task events decoded by OnHttpTaskEvent.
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
