/*
 * Asks the server for UnionPay payment data for an order by posting order, user, result-URL and
 * channel values with the base-class values. It delivers the parsed UnionPayXmlViewModle to a
 * registered GetUnionPayXmlServiceLinstener. setconfig fills the Configitem, and execute starts an
 * httptask4ule that calls back into Start, Complete and Error on this object. A reply that fails
 * to parse is handled as an error. That error gets the same delayed, counted retries as a failed
 * request before Failure is reported.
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
import com.norvavel.ule.common.domain.UnionPayXmlViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * 获取银联支付Xml请求实体类
 *
 */
public class ShoppingGetUnionPayXmlService extends baseservice {
    protected GetUnionPayXmlServiceLinstener serviceLinstener;
    /**
     * These public fields are read only when initPostParams runs inside setconfig, so later
     * assignments before that point change what is posted.
     */
    public String escOrderId;
    public String userID;
    public String payResultURL;
    public String channel;

    public ShoppingGetUnionPayXmlService(String clmID, AppInfo appInfo, UserInfo userInfo,
                                         DeviceInfo deviceInfo, String marketID, String baseInfo, String cache,
                                         String escOrderId, String userID, String payResultURL, String channel) {
        // The constructor takes escOrderId, userID, payResultURL, channel in that order after
        // cache, which differs from the order of the transaction-number service.
        super(ConstData.API_URL_getUnionPayXml, clmID, appInfo, userInfo, deviceInfo, marketID,
                baseInfo, cache);
        this.escOrderId = escOrderId;
        this.userID = userID;
        this.payResultURL = payResultURL;
        this.channel = channel;
    }

    /**
     * 构建Post参数
     *
     * @return String
     */
    private String initPostParams() {
        StringBuilder params = new StringBuilder();
        // For escOrderId E, userID U, payResultURL P, channel C, clmID A, marketID M and baseInfo
        // B the body is
        // escOrderId=E&userID=U&payResultURL=P&channel=C&clmID=A&marketID=M&baseInfo=B; nulls
        // appear as the text null.
        params.append("escOrderId=").append(escOrderId)
                .append("&userID=").append(userID)
                .append("&payResultURL=").append(payResultURL)
                .append("&channel=").append(channel)
                .append("&clmID=").append(super.clmID).append("&marketID=")
                .append(super.marketID)
                .append("&baseInfo=").append(super.baseInfo);
        return params.toString();
    }

    /**
     * 构建Query参数
     *
     * @return String
     */
    private String initQueryParams() {
        // Nothing goes in the query string; every parameter is posted.
        return "";
    }

    // 数据请求成功
    @Override
    public void Complete(httptaskresult result) {
        // The base class handles the result before parsing begins.
        super.Complete(result);
        UnionPayXmlViewModle viewModle = null;
        try {
            // The cast requires the response to be a String; otherwise the catch below routes to
            // Error.
            String jsonString = (String) result.Response;
            a.b.a.d json = new d(jsonString);
            viewModle = new UnionPayXmlViewModle(json);
        } catch (Exception e) {
            UleLog.excaption(e);
            result.Message = e.getMessage();
            // result.Message takes the exception message, Error may retry, and return stops
            // Success from receiving a null model.
            Error(result);
            return;
        }
        if (serviceLinstener != null) {
            serviceLinstener.Success(result, viewModle);
        }
    }

    // 数据请求失败
    @Override
    public void Error(httptaskresult result) {
        super.Error(result);
        // While retrying is enabled and _count is positive, one attempt is used, the thread waits
        // _delay milliseconds, and getData repeats the request.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // Any throw from the wait or the repeat goes back into Error with the same result,
                // consuming a further attempt.
                Error(result);
            }
        } else {
            // Failure is reached only when retrying is off or attempts are exhausted.
            if (serviceLinstener != null) {
                serviceLinstener.Failure(result);
            }
        }

    }

    @Override
    public void Progress(httptaskresult result) {
        super.Progress(result);
    }

    // 数据请求开始
    @Override
    public void Start(httptaskresult result) {
        super.Start(result);
        if (serviceLinstener != null) {
            serviceLinstener.Start(result);
        }
    }

    public void setGetUnionPayXmlServiceLinstener(GetUnionPayXmlServiceLinstener _getVersionServiceLinstener) {
        this.serviceLinstener = _getVersionServiceLinstener;
    }

    /**
     * 数据请求回调接口
     *
     */
    public interface GetUnionPayXmlServiceLinstener {
        public void Start(httptaskresult result);

        /**
         * 响应成功
         *
         * @param result
         * @param viewModle
         */
        public void Success(httptaskresult result, UnionPayXmlViewModle viewModle);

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
            // Routes the task's callbacks to this object's overrides.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }


    @Override
    protected Configitem setconfig(Configitem _configitem) {
        // Rebuilt from the current field values each time this runs.
        _configitem.PostParams = initPostParams();
        _configitem.QueryParams = initQueryParams();
        _configitem.cacheParam = cache;
        return _configitem;
    }
}
