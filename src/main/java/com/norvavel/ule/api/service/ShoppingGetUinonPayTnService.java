/*
 * Asks the server for a UnionPay transaction number for an order by posting user, order, channel
 * and result-URL values with the base-class values. The parsed UnionPayTnViewModle goes to a
 * registered GetUnionPayTnServiceLinstener. setconfig builds the Configitem, and execute starts an
 * httptask4ule with this object as handler, so the task reports back through Start, Complete and
 * Error. Unparseable replies and failed requests both go through Error. There, a limited number of
 * delayed retries runs before Failure is reported.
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
import com.norvavel.ule.common.domain.UnionPayTnViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * 获取银联交易凭证（tn）请求实体类
 *
 */
public class ShoppingGetUinonPayTnService extends baseservice {
    protected GetUnionPayTnServiceLinstener serviceLinstener;
    /**
     * These four fields are public and are read only when initPostParams runs during setconfig, so
     * values changed before then are the ones sent.
     */
    public String escOrderId;
    public String channel;
    public String userID;
    public String payResultURL;

    public ShoppingGetUinonPayTnService(String clmID, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo,
                                        String marketID, String baseInfo, String cache,
                                        String userID, String escOrderId, String channel, String payResultURL) {
        // The endpoint is fixed to ConstData.API_URL_getUnionPayTn. The order-specific values come
        // after the base-class arguments.
        super(ConstData.API_URL_getUnionPayTn, clmID, appInfo, userInfo, deviceInfo, marketID,
                baseInfo, cache);
        this.userID = userID;
        this.escOrderId = escOrderId;
        this.channel = channel;
        this.payResultURL = payResultURL;
    }

    /**
     * 构建Post参数
     *
     * @return String
     */
    private String initPostParams() {
        StringBuilder params = new StringBuilder();
        // For userID U, escOrderId E, channel C, payResultURL P, clmID A, marketID M and baseInfo
        // B the body is
        // userID=U&escOrderId=E&channel=C&payResultURL=P&clmID=A&marketID=M&baseInfo=B.
        params.append("userID=").append(userID)
                .append("&escOrderId=").append(escOrderId)
                .append("&channel=").append(channel)
                .append("&payResultURL=").append(payResultURL)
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
        // All parameters travel in the post body, so the query string stays empty.
        return "";
    }

    // 数据请求成功
    @Override
    public void Complete(httptaskresult result) {

        // The base class sees the raw result before parsing.
        super.Complete(result);
        UnionPayTnViewModle viewModle = null;
        try {
            // A response that is not a String throws here and is treated like a parse failure.
            String jsonString = (String) result.Response;
            a.b.a.d json = new d(jsonString);
            viewModle = new UnionPayTnViewModle(json);
        } catch (Exception e) {
            UleLog.excaption(e);
            result.Message = e.getMessage();
            // The exception message replaces result.Message before Error runs, so listeners see
            // why parsing failed; return prevents Success with a null model.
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
        // Each retry uses one unit of _count. With _count at 1, one more request is made after a
        // pause of _delay milliseconds, then Failure follows.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // A throw from the pause or from getData feeds the same result back into Error,
                // which uses another attempt.
                Error(result);
            }
        } else {
            // Only reached once retrying is off or no attempts remain.
            if (serviceLinstener != null) {
                serviceLinstener.Failure(result);
            }
        }

    }

    // 数据请求中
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

    /**
     * 数据请求回调接口
     *
     */
    public interface GetUnionPayTnServiceLinstener {
        public void Start(httptaskresult result);

        /**
         * 响应成功
         *
         * @param result
         * @param viewModle
         */
        public void Success(httptaskresult result, UnionPayTnViewModle viewModle);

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
            // Makes this object the handler, so the task's callbacks land in the overrides above.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    public void setGetUnionPayTnServiceLinstener(GetUnionPayTnServiceLinstener _getVersionServiceLinstener) {
        this.serviceLinstener = _getVersionServiceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem _configitem) {
        // Recomputed on every call, so public fields changed since construction are picked up.
        _configitem.PostParams = initPostParams();
        _configitem.QueryParams = initQueryParams();
        _configitem.cacheParam = cache;
        return _configitem;
    }
}
