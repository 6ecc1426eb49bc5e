/*
 * Queries logistics for one package of one user and delivers a LogisticsViewModle to the listener.
 * The form body carries userID and packageId ahead of the inherited clmID, marketID and baseInfo.
 * execute passes the config to an httptask4ule that reports back to Start, Complete and Error
 * here. Errors are retried under the inherited retry settings, and callbacks stop once myExpired
 * is true.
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
import com.norvavel.ule.common.domain.LogisticsViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts userID, packageId to ConstData.API_URL_getLogistics and hands the reply, read as
 * LogisticsViewModle, to the listener.
 */
public class ShoppingGetLogisticsService extends baseservice {
    /**
     * Both fields are read on each setconfig call, so either may be reassigned before a new
     * request.
     */
    public String userID;
    public String packageId;
    protected GetLogisticsServiceLinstener serviceLinstner;

    public ShoppingGetLogisticsService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String userID, String packageId) {
        super(ConstData.API_URL_getLogistics, server, app, user, device, clmID, marketID, baseInfo);
        this.userID = userID;
        this.packageId = packageId;
    }

    public void setGetLogisticsServiceLinstener(GetLogisticsServiceLinstener serviceLinstner) {
        this.serviceLinstner = serviceLinstner;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // userID "u", packageId "p", clmID "c", marketID "m" and baseInfo "b" give
        // "userID=u&packageId=p&clmID=c&marketID=m&baseInfo=b".
        config.PostParams = "userID=" + userID
                + "&packageId=" + packageId
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        config.QueryParams = "";
        config.cacheParam = cache;
        return config;
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        if (serviceLinstner != null && !myExpired) {
            serviceLinstner.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        LogisticsViewModle result;
        try {
            // A failure to build the model, including a ClassCastException from a non-String
            // Response, is caught here and redirected to Error.
            result = new LogisticsViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (serviceLinstner != null && !myExpired) {
            serviceLinstner.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // _count is lowered before the wait, so an exception during the wait or in getData does
        // not grant an extra attempt.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                Error(rst);
            }
        } else if (serviceLinstner != null && !myExpired) {
            // Reached only when retries are off or spent, and acts only if a listener is set and
            // myExpired is false.
            serviceLinstner.Failure(rst);
        }
    }

    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            httptask4ule task = new httptask4ule(config);
            // The task reports back through this object, so its callbacks land in the overrides
            // above.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    public interface GetLogisticsServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, LogisticsViewModle model);

        void Failure(httptaskresult result);
    }
}
