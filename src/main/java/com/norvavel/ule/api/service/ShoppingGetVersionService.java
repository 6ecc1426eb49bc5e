/*
 * Checks for a newer client version by posting the channel, market and base-info values and hands
 * the parsed VersionViewModle to a registered GetVersionServiceLinstener. setconfig fills the
 * Configitem, and execute starts an httptask4ule with this object as handler, so results return
 * through Start, Complete and Error. Listener calls are suppressed while myExpired is set, and the
 * constructor fixes the cache value regardless of the argument.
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
import com.norvavel.ule.common.domain.VersionViewModle;
import com.norvavel.ule.util.UleLog;

/**
 * 获取新版本请求实体类
 *
 */
public class ShoppingGetVersionService extends baseservice {
    /**
     * When this is null, events are still handled by the base class but no caller is notified.
     */
    protected GetVersionServiceLinstener _getVersionServiceLinstener;

    public ShoppingGetVersionService(String clmID, AppInfo appInfo, UserInfo userInfo,
                                     DeviceInfo deviceInfo, String marketID, String baseInfo, String cache) {
        super(ConstData.API_URL_getClientVersion, clmID, appInfo, userInfo, deviceInfo, marketID,
                baseInfo, cache);

        // Replaces the cache value after the base constructor, so the cache argument does not
        // reach setconfig.
        this.cache = "0#-1#0";
    }

    /**
     * 构建Post请求参数
     *
     * @return String
     */
    private String initPostParams() {
        StringBuilder params = new StringBuilder();
        // For clmID A, marketID M and baseInfo B the body is clmID=A&marketID=M&baseInfo=B.
        params.append("clmID=").append(super.clmID).append("&marketID=")
                .append(super.marketID).append("&baseInfo=").append(super.baseInfo);
        return params.toString();
    }

    /**
     * 构建Query请求参数
     *
     * @return String
     */
    private String initQueryParams() {
        return "";
    }

    // 获取版本更新请求响应成功
    @Override
    public void Complete(httptaskresult result) {
        // The base class sees the result before parsing.
        super.Complete(result);
        VersionViewModle _VersionViewModle = null;
        try {
            String jsonString = (String) result.Response;

            a.b.a.d json = new d(jsonString);
            _VersionViewModle = new VersionViewModle(json);

        } catch (Exception e) {
            UleLog.excaption(e);
            result.Message = e.getMessage();
            // A parse failure becomes an error with the exception message in result.Message;
            // return keeps Success from receiving a null model.
            Error(result);
            return;
        }
        // Success is delivered only with a listener present and myExpired false.
        if (_getVersionServiceLinstener != null && !myExpired) {
            _getVersionServiceLinstener.Success(result, _VersionViewModle);
        }

    }

    // 获取版本更新请求失败
    @Override
    public void Error(httptaskresult result) {
        super.Error(result);
        // Each retry uses one unit of _count and waits _delay milliseconds before getData runs
        // again.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                // A throw from the wait or from getData is only logged here. It does not go back
                // into Error, so no Failure is reported for that attempt.
                UleLog.excaption(e);
            }
        } else {
            // Once retries are off or used up, Failure is still skipped for an expired service.
            if (_getVersionServiceLinstener != null && !myExpired) {
                _getVersionServiceLinstener.Failure(result);
            }
        }
    }

    // 获取版本更新请求进行中
    @Override
    public void Progress(httptaskresult result) {
        super.Progress(result);
    }

    // 获取版本更新请求开始
    @Override
    public void Start(httptaskresult result) {
        super.Start(result);
        // Start is forwarded only while myExpired is false.
        if (_getVersionServiceLinstener != null && !myExpired) {
            _getVersionServiceLinstener.Start(result);
        }
    }

    /**
     * 数据请求回调接口定义
     *
     */
    public interface GetVersionServiceLinstener {
        public void Start(httptaskresult result);

        /**
         * 成功响应回调
         *
         * @param result
         * @param _VersionViewModle
         */
        public void Success(httptaskresult result, VersionViewModle _VersionViewModle);

        /**
         * 失败响应回调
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
            // Registers this object so the task's callbacks reach the overrides above.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }


    public void setGetVersionServiceLinstener(GetVersionServiceLinstener _getVersionServiceLinstener) {
        this._getVersionServiceLinstener = _getVersionServiceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem _configitem) {
        _configitem.PostParams = initPostParams();
        _configitem.QueryParams = initQueryParams();
        // Sends the fixed cache value set in the constructor.
        _configitem.cacheParam = cache;
        return _configitem;
    }
}
