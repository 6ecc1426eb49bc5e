/*
 * Runs a search request asynchronously and answers from a two-level cache, memory first, then the
 * database. execute starts an HTTP task whose events return through the handler field to
 * OnHttpTaskEvent, which calls Start, Progress, Error or Complete. A cache hit calls Complete
 * directly, and saveToCache stores each result in memory through the parent and then in the
 * database. Failures are retried through a Timer task that posts back to the same handler.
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
import com.norvavel.ule.api.service.ShoppingSearchSlcItemService;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

import java.util.HashMap;
import java.util.Timer;

/**
 * 获取超值精选搜索结果 1:美国,2;日本,3:韩国,4:欧洲,5:澳洲,6;新加坡
 * <p/>TGO商品列表
 * 
 */
public class AsyncShoppingSearchSlcItemService extends
		ShoppingSearchSlcItemService {

	private static final String TAG = "AsyncShoppingSearchSlcItemService";

	/**
	 * Task events and retries both arrive through this Handler.
	 */
	Handler handler = new AsyncShoppingSearchSlcItemServiceHandler(this);

	/**
	 * 
	 * @param appInfo
	 *            appInfo.Lang:zh-CN/zh-TW/.. 语言
	 *            ,appInfo.CityCode:1100/1200/1300/... 城市编码
	 *            ,appInfo.Channel：请参照渠道基本信息渠道编码
	 * @param userInfo
	 *            userId:-1/..... 当未登入或非会員状态下传送-1;如是会員登入的话传送会員ID userId:-1/.....
	 *            appSessionId:null/.... 当appSessionId为null时，userId传送-1;有值时传送登入后的Id值
	 * @param deviceInfo
	 *            Longitude：经度 .0/... Latitude：纬度 .0/... Dpi:显示解析度160/320 Time :
	 *            0/.... 机器时间 IMEI: 机器号码
	 * @param keyword
	 *            关键字 请传送UTF8URL编码过后的字符
	 * @param brand
	 *            品牌 品牌 可多选[,]分隔
	 * @param category
	 *            依分类查找 0/... 3层分类 可多选[,]分隔,es:49,8,6走层级查找
	 * @param sort
	 *            排序条件 排序条件 1/2/3/4 1:人气，2:價格低>>高，3:讨论，4:价格高>>低
	 * @param area
	 *            地区 0/... 地区 可多选[,]分隔
	 * @param pageIndex
	 *            第几页 第几页 递增
	 * @param pageSize
	 *            当前页显示笔数 页显示资料笔数 20/50/…
	 */
	public AsyncShoppingSearchSlcItemService(String URL, AppInfo appInfo,
			UserInfo userInfo, DeviceInfo deviceInfo, String keyword,
			String brand, String category, String sort, String area,
			int pageIndex, int pageSize) {
		super(URL, appInfo, userInfo, deviceInfo, keyword, brand, category,
				sort, area, pageIndex, pageSize);
	}

	/**
	 * arg1 picks the callback: 2 start, 3 progress, 4 error, 5 complete; other codes are ignored.
	 * The cast runs first, so obj must be a httptaskresult or null.
	 */
	final void OnHttpTaskEvent(final Message msg) {
		httptaskresult ret = (httptaskresult) msg.obj;
		switch (msg.arg1) {
		case 2:
			Start(ret);
			break;
		case 3:
			Progress(ret);
			break;
		case 4:
			Error(ret);
			break;
		case 5:
			Complete(ret);
			break;
		default:
			break;
		}
	}

	/**
	 * 从数据库中获取数据
	 * @param cacheKey 
	 * @return 如数据有效，命中并直接调用Complete方法填返回true，失败返回false
	 */
	private boolean getFromDb(String cacheKey)
	{
		CacheDatabaseObj dbo = DataDbCacheProvider.get(cacheKey);
		if (dbo != null) {
			// The result is rebuilt before the expiry check; an expired row is deleted and the
			// lookup counts as a miss.
			httptaskresult ret = new httptaskresult(this.config, dbo.data);
			ret.contentEncode = dbo.encode;
			ret.contentLength = dbo.length;
			ret.contentType = dbo.type;
			ret.responseCode = dbo.ret_code;
			ret.Message = dbo.msg;
			if (isExpired(String.valueOf(dbo.expired))) {
				//已失效
                DataDbCacheProvider.remove(cacheKey);
			} else {
				UleLog.info(TAG, "GET data from database cache");
				// After delivering the hit, the parent's saveToCache is called rather than this
				// class's override, so the row is copied into memory without being written back to
				// the database.
				Complete(ret);
				//保存到内存
				super.saveToCache(dbo.expired, ret);
				return true;
			}
		}
		return false;
	}
	/**
	 * 保存DB缓存
	 * @param expired
	 * @param result
	 */
	private void saveToDb(long expired, httptaskresult result)
	{
		//保存到数据库
		CacheDatabaseObj fo = new CacheDatabaseObj();
		fo.data = (String) result.Response;
		fo.key = this.key;
		fo.expired = expired;
		fo.ret_code = result.responseCode;
		fo.msg = result.Message;
		fo.length = result.contentLength;
		fo.type = result.contentType;
		fo.encode = result.contentEncode;
		// myExpired chooses between updating the row stored under this key and inserting a new
		// one.
		if (this.myExpired) {
			DataDbCacheProvider.update(fo);
		} else {
			DataDbCacheProvider.put(fo);
		}
	}
	@Override
	public void Error(httptaskresult ret) {
		// Each failure while retries remain spends one and schedules a retry after _delay; with
		// _count at 2, the third failure reaches the listener.
		if (_retryAble && _count > 0) {
			_count--;
			Timer t = new Timer();
			t.schedule(new AsyncShoppingSearchSlcItemServiceRetryTask(this),
					_delay);
		} else {
			if (serviceLinstener != null)
				serviceLinstener.Failure(ret);
		}
	}

	/**
	 * 异步方法需要，供重试使用，请勿自行调用
	 * 
	 * @return
	 */
	public Handler GetHttpTaskHandler() {
		return handler;
	}

	@Override
	protected void execute(Configitem config)
	{
		try {
			// An httptaskException is only logged, so neither Error nor the listener sees it.
			new runablehttptask4ule(
					getExcecutor(), this.GetHttpTaskHandler(), config).start();
		} catch (httptaskException e) {
			UleLog.excaption(e);
		}
	}
	@Override
	protected boolean getCache(String cachKey)
	{
		//查询内存缓存
		try {
			HashMap<String, httptaskresult> data = DataMemoryCacheProvider
					.get(cachKey);
			if (data != null) {
				// The memory entry maps an expiry value to a result, so its first key is what
				// isExpired checks. An empty map throws here, and the catch falls back to the
				// database.
				String key = data.keySet().iterator().next();
				httptaskresult ret = data.get(key);
				if (ret != null) {
					//无论如何存在数据则表示命中
					if (isExpired(key)) {
						//内存缓存已失效
						DataMemoryCacheProvider.remove(cachKey);
						return getFromDb(cachKey);
					} else {
						//在有效期内的内存缓存
						UleLog.info(TAG, "GET data from memory cache");
						Complete(ret);
						return true;
					}
				}
			}
		} catch (Exception ex) {
			UleLog.excaption(ex);
		}
		//没有找到内存缓存，则查看数据库缓存
		return getFromDb(cachKey);
	}

	@Override
	protected void saveToCache(long expired, httptaskresult ret) {
		super.saveToCache(expired, ret);
		saveToDb(expired,ret);
		
	}

}
