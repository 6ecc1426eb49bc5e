/*
 * Wraps the SMS-info service it extends with asynchronous execution, a memory-then-database cache
 * and delayed retries. getCache serves an unexpired memory entry, otherwise an unexpired database
 * row, and a database hit is also copied into memory. execute starts a runablehttptask4ule that is
 * given the Handler _hd; messages with what 100 go through OnHttpTaskEvent to Start, Progress,
 * Error or Complete. Error either schedules a retry that calls getData again on the handler's
 * thread, or sends Failure when no retries remain. saveToCache stores each result it is given in
 * both memory and the database.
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
import com.norvavel.ule.api.service.YYLGetSmsInfoService;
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
 * 获取短信信息异步接口实现类，支持重试
 * 
 */
public class AsyncYYLGetSmsInfoService extends YYLGetSmsInfoService {

    /**
     * 构造方法，详细参考父类YYLGetSmsInfoService说明
     * 
     * @param hashKey
     * @param ai
     * @param ui
     * @param di
     * @param mobile
     * @param customer
     * @param sgin
     * @param time
     */
    public AsyncYYLGetSmsInfoService(String hashKey, AppInfo ai, UserInfo ui, DeviceInfo di, String mobile,
            String customer, String sgin, String time) {
        // _hd is created by a field initializer while this object is constructed; a no-argument
        // Handler needs a Looper on the current thread, so construction must happen on such a
        // thread.
        super(hashKey, ai, ui, di, mobile, customer, sgin, time);
    }

    /**
     * logcat tag
     */
    private static final String TAG = "AsyncYYLGetSmsInfoService";

    /**
     * 处理http事件
     * 
     * @param msg
     */
    final void OnHttpTaskEvent(Message msg) {
        // The payload is cast to httptaskresult, so a message with another obj type throws
        // ClassCastException.
        final httptaskresult obj = (httptaskresult) msg.obj;
        // Stage codes: 2 start, 3 progress, 4 error, 5 complete; other arg1 values fall through
        // with no callback.
        switch (msg.arg1) {
        case 2:
            // 执行
            Start(obj);// 执行回调
            break;
        case 3:
            // 正在进行中
            Progress(obj);
            break;
        case 4:
            // 执行错误
            Error(obj);
            break;
        case 5:
            // 成功
            Complete(obj);
            break;
        }

    }

    /**
     * 从数据库取缓存
     * 
     * @return
     */
    private boolean getFromDb(final String key) {
        boolean isGet = false;
        final CacheDatabaseObj _tmpbdo = DataDbCacheProvider.get(key);
        if (_tmpbdo != null) {
            // A row becomes a new httptaskresult built with the current config, the same type the
            // live callbacks receive.
            final httptaskresult httpr = new httptaskresult(config, _tmpbdo.data);
            httpr.contentEncode = _tmpbdo.encode;
            httpr.contentLength = _tmpbdo.length;
            httpr.contentType = _tmpbdo.type;
            httpr.responseCode = _tmpbdo.ret_code;
            httpr.Message = _tmpbdo.msg;
            // The long expiry is passed as a string because isExpired takes the string form that
            // keys the memory cache.
            if (isExpired(String.valueOf(_tmpbdo.expired))) {
                // 缓存过期了，清除缓存
                DataDbCacheProvider.remove(key);
            } else {
                UleLog.info(TAG, "GET data from database cache");
                Complete(httpr);
                // Uses the parent's saveToCache rather than the override, so the database row is
                // copied into memory but not written to the database again.
                super.saveToCache(_tmpbdo.expired, httpr);//把数据库里的数据保存到内存中去
                isGet = true;
            }
        }
        // Only an unexpired row yields true; an absent row or an expired row, which is removed
        // first, yields false.
        return isGet;
    }

    /**
     * 保存到db
     * 
     * @param expired
     * @param result
     */
    private void saveToDb(final long expired, final httptaskresult result) {
        CacheDatabaseObj cdo = new CacheDatabaseObj();
        // A non-String Response fails this cast.
        cdo.data = (String) (result.Response);
        // The row takes the service's key field, independent of any key passed to the lookup
        // methods.
        cdo.key = this.key;
        cdo.expired = expired;
        cdo.ret_code = result.responseCode;
        cdo.msg = result.Message;
        cdo.length = result.contentLength;
        cdo.type = result.contentType;
        cdo.encode = result.contentEncode;
        // With myExpired set the existing row is updated; otherwise a new row is put.
        if (this.myExpired) {
            DataDbCacheProvider.update(cdo);
        } else {
            DataDbCacheProvider.put(cdo);
        }
    }

    @Override
    public void Error(final httptaskresult obj) {
        // 是否可以重试
        if (this._retryAble && (this._count > 0)) {
            // 减少重试次数
            --this._count;

            // A fresh java.util.Timer is made per retry, and its thread runs the task once after
            // _delay milliseconds.
            Timer timer = new Timer();
            class RetryTask extends TimerTask {

                @Override
                public void run() {
                    // Posting to _hd moves the restart off the timer thread and onto the handler's
                    // thread, where getData runs.
                    Message msg = _hd.obtainMessage(0x00000800 - 2);
                    _hd.sendMessage(msg);
                }
            }
            // 延迟执行
            timer.schedule(new RetryTask(), this._delay);
        } else {
            // With retries on and _count at 1, the first error retries and the second reaches
            // here. Failure is skipped when there is no listener or myExpired is set.
            if (this.serviceLinstener != null && !this.myExpired) {
                this.serviceLinstener.Failure(obj);
            }
        }
    }

    /**
     * httptask 异步事件驱动
     */
    Handler _hd = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // The retry code re-runs getData; an exception from that call is only logged.
            if (msg.what == 0x00000800 - 2) {
                try {
                    getData();
                } catch (Exception ex) {
                    UleLog.excaption(ex);
                }
            } else {
                // Only what 100 is treated as a task event; other messages are ignored.
                if (msg.what == 100) {
                    OnHttpTaskEvent(msg);
                }
            }

        }
    };

    /**
     * 获取HttpTask handler
     * 
     * @return
     */
    public Handler GetHttpTaskHandler() {
        // Passed by execute to runablehttptask4ule so the task can report back through _hd.
        return this._hd;
    }

    @Override
    protected void execute(Configitem item) {
        try {
            runablehttptask4ule runable = new runablehttptask4ule(this.getExcecutor(), this.GetHttpTaskHandler(), item);
            runable.start();
        } catch (httptaskException exe) {
            // The exception is only logged, so no Error, retry or Failure follows from it.
            UleLog.excaption(exe);
        }
    }

    @Override
    protected boolean getCache(String key) {

        try {
            // The memory value maps a cache-time string to the cached result.
            final HashMap<String, httptaskresult> tmp = DataMemoryCacheProvider.get(key);
            if (tmp != null) {
                // Only the first key is used; on an empty map next() throws, the catch logs it,
                // and the database is tried.
                final String _strCacheTime = tmp.keySet().iterator().next();
                final httptaskresult httpr = (httptaskresult) tmp.get(_strCacheTime);
                if (httpr != null) {
                    if (isExpired(_strCacheTime)) {
                        //超过时效，清除缓存
                        DataMemoryCacheProvider.remove(key);
                        // A stale memory entry is dropped, but a fresh database row may still
                        // exist.
                        return getFromDb(key);
                    } else {
                        // 在缓存时效内，直接使用缓存
                        UleLog.info(TAG, "GET data from memory cache");
                        Complete(httpr);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            UleLog.excaption(ex);
        }
        // Null map, null result or a caught exception all end in the database lookup.
        return getFromDb(key);
    }

    @Override
    protected void saveToCache(long expired, httptaskresult httpr) {
        // Writes memory through the parent first, then the database row.
        super.saveToCache(expired, httpr);
        saveToDb(expired, httpr);
    }

    @Override
    protected void setCacheByProperties() {
        Properties params = new Properties();
        // A missing resource gives a null stream, leaving params empty so the default applies.
        InputStream in = this.getClass().getResourceAsStream("/assets/uleapi.properties");
        try {
            if(in!=null)params.load(in);
        } catch (IOException e) {
            UleLog.excaption(e);
        }
        // Keyed by this class's fully qualified name, falling back to the default string when no
        // entry is present.
        cache = params.getProperty(this.getClass().getName(), "0#-1#0");
    }

}
