/*
 * Runs the StartTime request asynchronously, with a memory cache, a database cache and delayed
 * retries around it. getCache tries memory first, then the database, and a hit is passed straight
 * to Complete. execute starts a runablehttptask4ule whose events come back through _hd into Start,
 * Progress, Error or Complete. Error either schedules a getData rerun or reports Failure to
 * serviceLinstener. saveToCache writes each result to both caches.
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
import com.norvavel.ule.api.service.StartTime;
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
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
     获取服务器的开机动画时间 地址<br>
*/
public class AsyncStartTimeServer extends StartTime{
	private static final String TAG="AsyncStartTimeServer";
		/**
		 * Built with the no-argument constructor, so it belongs to the Looper of the thread that
		 * constructs this object, and every retry and task event runs on that thread.
		 */
		Handler _hd=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 2046: 重试请求
				if(msg.what== 2046){
					// Message 2046 comes from the timer in Error; rerunning getData here moves the
					// retried request off the timer thread.
					try {
						getData();
					} catch (Exception e) {
						UleLog.excaption(e);
					}
				}
				// 100: httptask 事件
				if(msg.what==100)
					OnHttpTaskEvent(msg);
			}
		};	
		
	public AsyncStartTimeServer(String _ULESERVER_API_URL, AppInfo _appinfo, UserInfo _user, DeviceInfo _device, String _proxyid, String _cuid, String _sphoneid, String _svs, String _sws, String _cookie) {
			super(_ULESERVER_API_URL, _appinfo, _user, _device, _proxyid, _cuid, _sphoneid, _svs, _sws, _cookie);
			
		}

		/*
		 * 实现 httptask的亊件回调处理<br>
		 */
		final void OnHttpTaskEvent(Message msg){
			// arg1 selects the event; values outside 2 to 5 are ignored.
			httptaskresult _httpresult=(httptaskresult)msg.obj;
			switch (msg.arg1) {
			case 2: // 开始
				Start(_httpresult);
				break;
			case 3: // 进度
				Progress(_httpresult);				
				break;
			case 4: // 错误
				Error(_httpresult);
				break;
			case 5: // 完成
				Complete(_httpresult);				
				break;
			default:
				break;
			}
			
		}
		private boolean getFromDb(String key) {
			boolean flg = false;
			CacheDatabaseObj baseobj = DataDbCacheProvider.get(key);
			if (baseobj != null) {
				httptaskresult result = new httptaskresult(this.config,baseobj.data);
				result.contentEncode = baseobj.encode;
				result.contentLength = baseobj.length;
				result.contentType = baseobj.type;
				result.responseCode=baseobj.ret_code;
				result.Message=baseobj.msg;
				// An expired row is deleted and false is returned, the same as a miss.
				if(this.isExpired(String.valueOf(baseobj.expired))){
					DataDbCacheProvider.remove(key);
				}else{
					UleLog.info(TAG, "GET data from database cache");
					this.Complete(result);
					// Calls the superclass save, not this class's override, so the row is copied
					// into the memory cache without being written back to the database.
					super.saveToCache(baseobj.expired, result);
					flg = true;
				}
			}
			return flg;
		}
		
		private void saveToDb(long expired,httptaskresult result){
			CacheDatabaseObj dbobj=new CacheDatabaseObj();
			dbobj.data=(String)result.Response;
			dbobj.key=this.key;
			dbobj.expired=expired;
			dbobj.ret_code=result.responseCode;
			dbobj.msg=result.Message;
			dbobj.length=result.contentLength;
			dbobj.type=result.contentType;
			dbobj.encode=result.contentEncode;
			// update is called instead of put while myExpired is set.
			if(myExpired){
				DataDbCacheProvider.update(dbobj);
			}else{
				DataDbCacheProvider.put(dbobj);
			}
		}
		
		/** Retries after a delay while retries remain, otherwise reports the failure. */
		public void Error(httptaskresult result) {
			
			// Each error spends one retry: with _count at 2, the first two errors each schedule
			// getData after _delay milliseconds and the third reaches the else branch, where
			// Failure is withheld while myExpired is set.
			if (_retryAble && _count > 0) {
				_count--;	
			
				 Timer timer = new Timer(); 
				
				 TimerTask task = new TimerTask() { 
						
			            public void run() { 
			                try{
			                	Message msg = _hd.obtainMessage(2046); 
			                	_hd.sendMessage(msg);
			                }catch(Exception e){
			                	UleLog.excaption(e);
			                }
			            } 
				 }; 
				
				timer.schedule(task, _delay);
			}else{
				if (serviceLinstener != null) {					
					if(!myExpired){
						serviceLinstener.Failure(result);
					}	
				}
			}
		}

		public Handler GetHttpTaskHandler() {
		return _hd;
		}
		/**
		 * 执行HTTP任务，实现一个异步的访问。<br>
		 */
		protected void execute(Configitem config) {
			try {
				// An httptaskException is only logged, so no listener callback follows it.
				new runablehttptask4ule(this.getExcecutor(),this.GetHttpTaskHandler(),config).start();
			} catch (httptaskException e) {
				UleLog.excaption(e);
			}
		}	
		
		/**
	   	 * 从内存缓存或数据库缓存获取数据
	   	 * 未命中时返回false
		 */
	   	
		@Override
		protected boolean getCache(String key) {

			try {
				HashMap<String, httptaskresult> hash1 = DataMemoryCacheProvider.get(key);
				if (hash1 != null) {				
					// Only the map's first key is read and passed to isExpired as the expiry; an
					// empty map makes next throw, and the catch turns that into a database lookup.
					Set< String > key1 = hash1.keySet();
					Iterator<String> it = key1.iterator();
					String key2 = it.next();
					httptaskresult result = hash1.get(key2);
					if(result!=null){
						if(this.isExpired(key2)){
						
							DataMemoryCacheProvider.remove(key);
							return this.getFromDb(key);
						}else{
							UleLog.info(TAG, "GET data from memory cache");
							this.Complete(result);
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
	   	 * 保存数据到缓存中
		 * @param result
		 */
		protected void saveToCache(long expired,httptaskresult result) {
			super.saveToCache(expired,result);
			saveToDb(expired,result);
		}
		protected void setCacheByProperties(){
			Properties property = new Properties();
			// The entry key is this object's fully qualified class name; with no file the load is
			// skipped and "0#-1#0" is used.
			InputStream is = this.getClass().getResourceAsStream("/assets/uleapi.properties");
			try {
				if(is!=null)property.load(is);
			} catch (IOException e) {
				UleLog.excaption(e);
			}
			String value = property.getProperty(this.getClass().getName(), "0#-1#0");
			cache = value;
		}
	}
