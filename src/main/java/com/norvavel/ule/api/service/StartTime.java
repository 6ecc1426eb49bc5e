/*
 * Sends three startup timing values to the StartTime endpoint and passes the outcome to a
 * registered StartTimeServiceLinstener. In the inherited flow, setconfig fills a Configitem and
 * execute starts an httptask4ule, which calls Start, Progress, Complete and Error back on this
 * object. Complete turns the response text into a ResultViewModle, and any failure there is routed
 * into Error. Error retries while _count lasts and otherwise reports Failure.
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
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class StartTime extends baseservice {
    /**
     * Null until setStartTimeServiceLinstener is called; every callback checks it first, so the
     * request can run with no listener.
     */
    protected StartTimeServiceLinstener serviceLinstener;

    /**
     * The three timing strings are stored as given and read only by initPostParams; a null one is
     * written into the body as the text null.
     */
    private String startToEndLoading = null;
    private String endLoadingToEndImageview = null;
    private String startToEndImageview = null;

    public StartTime(String channel, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID,
                     String sessionID, String startToEndLoading, String startToEndImageview, String endLoadingToEndImageview) {
        super(ConstData.API_URL_StartTime, channel, appInfo, userInfo, deviceInfo, clmID, marketID, sessionID);
        this.startToEndLoading = startToEndLoading;
        this.startToEndImageview = startToEndImageview;
        this.endLoadingToEndImageview = endLoadingToEndImageview;
    }

    public void setStartTimeServiceLinstener(StartTimeServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem configitem) {
        // All data goes in the body and the query part is empty; cache is not set in this class,
        // so the value the base class holds is passed on.
        configitem.PostParams = initPostParams();
        configitem.QueryParams = initQueryParams();

        configitem.cacheParam = cache;

        return configitem;
    }

    private String initPostParams() {
        // With startToEndLoading "120", startToEndImageview "300" and endLoadingToEndImageview
        // "180", the body begins
        // startToEndLoading=120&startToEndImageview=300&endLoadingToEndImageview=180&clmID=...
        StringBuilder sb = new StringBuilder();
        sb.append("startToEndLoading=");
        sb.append(startToEndLoading);
        sb.append("&startToEndImageview=");
        sb.append(startToEndImageview);
        sb.append("&endLoadingToEndImageview=");
        sb.append(endLoadingToEndImageview);
        sb.append("&clmID=");
        sb.append(clmID);
        sb.append("&marketID=");
        sb.append(marketID);
        sb.append("&baseInfo=");
        sb.append(baseInfo);

        return sb.toString();
    }

    private String initQueryParams() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    @Override
    public void Start(httptaskresult result) {
        super.Start(result);

        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(result);
        }
    }

    @Override
    public void Progress(httptaskresult result) {
        super.Progress(result);
    }

    @Override
    public void Complete(httptaskresult result) {
        super.Complete(result);

        ResultViewModle model = null;

        try {
            // The cast throws if Response is not a String; that exception, like any thrown by d or
            // ResultViewModle, reaches the catch and becomes an Error call.
            String szResult = (String) result.Response;
            d jobj = new d(szResult);

            model = new ResultViewModle(jobj);
        } catch (Exception e) {
            UleLog.excaption(e);

            // The exception text replaces the result message, so a later Failure callback carries
            // it; the return keeps Success from firing after Error.
            result.Message = e.getMessage();

            Error(result);
            return;
        }

        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(result, model);
        }
    }

    @Override
    public void Error(httptaskresult result) {
        super.Error(result);

        // Each call with retries left spends one, so _count of 2 allows two retries before an
        // Error call finds 0 and reports Failure; the sleep blocks the calling thread for _delay.
        if (_retryAble && _count > 0) {
            _count -= 1;

            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If the sleep or getData throws, Error runs again, so the remaining retries keep
                // shrinking until Failure is reached.
                Error(result);
            }
        } else {
            if (serviceLinstener != null && !myExpired) {
                serviceLinstener.Failure(result);
            }
        }
    }

    @Override
    protected void execute(Configitem configitem) {
        super.execute(configitem);
        try {
            httptask4ule t = new httptask4ule(configitem);
            // Registering this object is what routes the task's callbacks here; a
            // httptaskException is only logged and no callback follows.
            t.SetIhttptaskhandler(this);
            t.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    public interface StartTimeServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
