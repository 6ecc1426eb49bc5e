/*
 * Requests a UUID by posting a name with the channel, market and base-info values, and passes the
 * parsed uleUUIDView to a registered GetUUIDLinstener. setconfig fills the Configitem, and execute
 * starts an httptask4ule with this object as handler, so results return through Start, Complete
 * and Error. Listener calls are skipped while myExpired is set. The constructor replaces the cache
 * argument with a fixed value.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.common.domain.uleUUIDView;
import com.norvavel.ule.util.UleLog;

/**
 * Api加载类,用于加载获取UUID请求项
 *
 */
public class ShoppingGetUUIDService extends baseservice {
    protected GetUUIDLinstener _getUUIDLinstener;
    /**
     * Stored by the constructor and sent as the first post parameter.
     */
    private String _name;

    /**
     * @param clmID    应用下载来源
     * @param appInfo  应用信息
     * @param userInfo 用户信息
     * @param cache    缓存
     */
    public ShoppingGetUUIDService(String clmID, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
                                  String cache, String name, String marketID, String baseInfo
    ) {
        super(ConstData.API_URL_getUuid, clmID, appInfo, userInfo, deviceInfo, marketID,
                baseInfo, cache);
        _name = name;
        // Overwrites the cache value after the base constructor has run, so the cache argument has
        // no effect on what setconfig sends.
        this.cache = "0#-1#0";
    }

    /**
     * 构建Post请求参数
     *
     * @return String
     */
    private String initPostParams() {
        StringBuilder params = new StringBuilder();
        // For name N, clmID A, marketID M and baseInfo B this yields
        // name=N&clmID=A&marketID=M&baseInfo=B.
        params.append("name=").append(_name).append("&clmID=")
                .append(super.clmID).append("&marketID=")
                .append(super.marketID).append("&baseInfo=")
                .append(super.baseInfo);

        return params.toString();
    }

    @Override
    public void Complete(httptaskresult result) {
        // The base class handles the result first, even if parsing then fails.
        super.Complete(result);
        uleUUIDView _uleUUIDView = null;
        try {
            String jsonString = (String) result.Response;
            a.b.a.d json = new d(jsonString);
            _uleUUIDView = new uleUUIDView(json);

        } catch (Exception e) {
            UleLog.excaption(e);
            result.Message = e.getMessage();
            // A parse failure becomes an error: the exception message goes into result.Message, a
            // retry may follow, and the return stops Success from getting a null view.
            Error(result);
            return;
        }
        // Success needs both a listener and myExpired false; otherwise the parsed view is dropped.
        if (_getUUIDLinstener != null && !myExpired) {
            _getUUIDLinstener.Success(result, _uleUUIDView);
        }
    }

    @Override
    public void Error(httptaskresult result) {
        super.Error(result);
        // While retrying is on and _count is above zero, one attempt is used, the thread sleeps
        // _delay milliseconds, and getData runs again.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If the pause or the new request throws, the same result re-enters Error and uses
                // another attempt.
                Error(result);
            }
        } else {
            // When no retries remain, an expired service still reports nothing.
            if (_getUUIDLinstener != null && !myExpired) {
                _getUUIDLinstener.Failure(result);
            }
        }
    }

    @Override
    public void Progress(httptaskresult result) {
        super.Progress(result);
        if (_getUUIDLinstener != null) {
        }
    }

    @Override
    public void Start(httptaskresult result) {
        super.Start(result);
        if (_getUUIDLinstener != null && !myExpired) {
            _getUUIDLinstener.Start(result);
        }
    }

    public interface GetUUIDLinstener {
        public void Start(httptaskresult result);

        /**
         * 响应成功
         *
         * @param result
         * @param uleUUIDView
         */
        public void Success(httptaskresult result, uleUUIDView uleUUIDView);

        /**
         * 请求错误
         *
         * @param result
         */
        public void Failure(httptaskresult result);
    }

    @Override
    protected void execute(Configitem _configitem) {
        super.execute(_configitem);
        try {
            httptask4ule task = new httptask4ule(_configitem);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    @Override
    public void realse() {
        // Adds nothing to the base release.
        super.realse();
    }

    public void setGetUUIDLinstener(GetUUIDLinstener _getUUIDLinstener) {
        this._getUUIDLinstener = _getUUIDLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem _configitem) {
        _configitem.PostParams = initPostParams();
        // 获取UUID 只用Post
        _configitem.QueryParams = "";
        // Sends the fixed cache value set in the constructor.
        _configitem.cacheParam = cache;
        return _configitem;
    }
}
