/*
 * Posts six positional parameters plus the base fields to ConstData.API_URL_storeDeviceInfo. Two
 * constructors differ only in whether parameter9 is supplied. setconfig builds the form body, and
 * execute starts an httptask4ule that reports to this object. Complete parses the reply into a
 * ResultViewModle and treats a parse failure as an error. Error retries via getData while the
 * inherited budget lasts, then reports Failure. The listener is called only when one is set and
 * myExpired is false.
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
 * Posts parameter4, parameter5, parameter6, parameter7, parameter8, parameter9 to
 * ConstData.API_URL_storeDeviceInfo and hands the reply, read as ResultViewModle, to the listener.
 */
public class ShoppingStoreDeviceInfoService extends baseservice {
    /**
     * Public, and read when setconfig builds the body, so assignments made before then decide what
     * is sent.
     */
    public String parameter4;
    public String parameter5;
    public String parameter6;
    public String parameter7;
    public String parameter8;
    public String parameter9;
    protected StoreDeviceInfoServiceLinstener serviceLinstener;

    /**
     * Five-value form: parameter9 is set to the empty string, so the body still carries the key,
     * as parameter9= with nothing after the equals sign.
     */
    public ShoppingStoreDeviceInfoService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String parameter4, String parameter5, String parameter6, String parameter7, String parameter8) {
        super(ConstData.API_URL_storeDeviceInfo, server, app, user, device, clmID, marketID, baseInfo);
        this.parameter4 = parameter4;
        this.parameter5 = parameter5;
        this.parameter6 = parameter6;
        this.parameter7 = parameter7;
        this.parameter8 = parameter8;
        this.parameter9 = "";
    }

    /**
     * Full form: every positional value is stored, and parameter9 may be null, which would be
     * posted as the text null.
     */
    public ShoppingStoreDeviceInfoService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String parameter4, String parameter5, String parameter6, String parameter7, String parameter8, String parameter9) {
        super(ConstData.API_URL_storeDeviceInfo, server, app, user, device, clmID, marketID, baseInfo);
        this.parameter4 = parameter4;
        this.parameter5 = parameter5;
        this.parameter6 = parameter6;
        this.parameter7 = parameter7;
        this.parameter8 = parameter8;
        this.parameter9 = parameter9;
    }

    public void setStoreDeviceInfoServiceLinstener(StoreDeviceInfoServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Order is fixed: parameter4 to parameter9, then clmID, marketID and baseInfo; with
        // parameter4 x and the rest empty, the body starts parameter4=x&parameter5=&.
        config.PostParams = "parameter4=" + parameter4
                + "&parameter5=" + parameter5
                + "&parameter6=" + parameter6
                + "&parameter7=" + parameter7
                + "&parameter8=" + parameter8
                + "&parameter9=" + parameter9
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // The query string stays empty; cacheParam takes the inherited cache setting.
        config.QueryParams = "";
        config.cacheParam = cache;
        return config;
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        ResultViewModle result;
        try {
            // Any exception from the cast or from d or ResultViewModle turns the reply into an
            // error, with the exception message stored in rst.Message.
            result = new ResultViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // A retry needs _retryAble true and _count above zero; each one lowers _count, blocks the
        // current thread for _delay milliseconds and calls getData. With _count 3, the fourth
        // failure reports Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If the sleep is interrupted or getData throws, the result goes through Error
                // again, so it spends another retry or ends in Failure.
                Error(rst);
            }
        } else if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Failure(rst);
        }
    }

    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            httptask4ule task = new httptask4ule(config);
            // Setting this object as handler is what delivers the task's Start, Complete and Error
            // callbacks here.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    public interface StoreDeviceInfoServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
