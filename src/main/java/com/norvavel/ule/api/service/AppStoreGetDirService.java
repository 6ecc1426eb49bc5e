/*
 * Builds the appStoreGetDir request from yy, imei and mac plus the inherited clmID, marketID and
 * baseInfo, and reports back to an optional listener. The request runs on an httptask4ule whose
 * handler is this object, so the task's Start, Complete and Error come through here. A reply that
 * reads into a ResultViewModle reaches Success; any read failure is treated as an error. Errors
 * retry while the inherited count lasts, then end in failure. Listener calls are dropped while
 * myExpired is true.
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

/**
 * Posts yy, imei, mac to ConstData.API_URL_appStoreGetDir and hands the reply, read as
 * ResultViewModle, to the listener.
 */
public class AppStoreGetDirService extends baseservice {
    public String yy;
    public String imei;
    public String mac;
    protected AppStoreGetDirServiceLinstener _getDirServiceLinstener;

    public AppStoreGetDirService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String yy, String imei, String mac) {
        super(ConstData.API_URL_appStoreGetDir, server, app, user, device, clmID, marketID, baseInfo);
        this.yy = yy;
        this.imei = imei;
        this.mac = mac;
    }

    public void setAppStoreGetDirServiceLinstener(AppStoreGetDirServiceLinstener _getDirServiceLinstener) {
        this._getDirServiceLinstener = _getDirServiceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Pairs are joined in this fixed order with no other processing, and clmID, marketID and
        // baseInfo come from the base class. A null mac, for example, posts mac=null.
        config.PostParams = "yy=" + yy
                + "&imei=" + imei
                + "&mac=" + mac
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
        if (_getDirServiceLinstener != null && !myExpired) {
            _getDirServiceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        ResultViewModle result;
        try {
            // The cast and both constructors sit inside one try, so a non-String Response and an
            // unreadable reply both end in Error, with the exception text in rst.Message. Success
            // is called only after a successful read.
            result = new ResultViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (_getDirServiceLinstener != null && !myExpired) {
            _getDirServiceLinstener.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Retry only while _retryAble is set and _count is positive. Each pass lowers _count by
        // one, so three failures with _count at 2 give two retries and then one failure callback.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                // A throw from the sleep or from getData is logged and sent back into Error,
                // spending the retry already counted. At _count 0 this ends in failure.
                UleLog.excaption(e);
                Error(rst);
            }
        } else if (_getDirServiceLinstener != null && !myExpired) {
            _getDirServiceLinstener.failure(rst);
        }
    }

    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            // The handler is set before start(). A config that httptask4ule refuses is only
            // logged, so no callback reaches the listener from that path.
            httptask4ule task = new httptask4ule(config);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    /**
     * Uses the lowercase failure, like the other appStore listeners apart from AppStore's own.
     */
    public interface AppStoreGetDirServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void failure(httptaskresult result);
    }
}
