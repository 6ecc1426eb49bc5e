/*
 * Builds the appStoreDownLog request from pwd, yy, imei and mac plus the inherited clmID, marketID
 * and baseInfo, and relays the outcome to an optional listener. execute gives the built config to
 * an httptask4ule that calls Start, Complete and Error on this object. A reply that reads into a
 * ResultViewModle goes to Success. A failed read joins the error path, where retries run while the
 * inherited count allows and the listener's failure is called once they run out. Listener calls
 * are skipped while myExpired is set.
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
 * Posts pwd, yy, imei, mac to ConstData.API_URL_appStoreDownLog and hands the reply, read as
 * ResultViewModle, to the listener.
 */
public class AppStoreDownLogService extends baseservice {
    public String pwd;
    public String yy;
    public String imei;
    public String mac;
    /**
     * May stay null; every callback checks it before use.
     */
    protected AppStoreDownLogServiceLinstener _postDownLogServiceLinstener;

    public AppStoreDownLogService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String pwd, String yy, String imei, String mac) {
        super(ConstData.API_URL_appStoreDownLog, server, app, user, device, clmID, marketID, baseInfo);
        this.pwd = pwd;
        this.yy = yy;
        this.imei = imei;
        this.mac = mac;
    }

    public void setAppStoreDownLogServiceLinstener(AppStoreDownLogServiceLinstener _postDownLogServiceLinstener) {
        this._postDownLogServiceLinstener = _postDownLogServiceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // The own fields come first and the shared clmID, marketID and baseInfo last, joined as
        // they are. A null field appears as its name followed by =null.
        config.PostParams = "pwd=" + pwd
                + "&yy=" + yy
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
        if (_postDownLogServiceLinstener != null && !myExpired) {
            _postDownLogServiceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        // The reply must be a String that d accepts and ResultViewModle can read. Otherwise the
        // exception text becomes rst.Message, and Error chooses between retrying and failing.
        ResultViewModle result;
        try {
            result = new ResultViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (_postDownLogServiceLinstener != null && !myExpired) {
            _postDownLogServiceLinstener.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        // super.Error runs first on every pass, including the repeat pass made from the catch
        // below.
        super.Error(rst);
        // With _count at 1, one more attempt follows after a sleep of _delay milliseconds on the
        // calling thread. A later error, with _count now 0, falls through to the listener.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                Error(rst);
            }
        } else if (_postDownLogServiceLinstener != null && !myExpired) {
            // This listener's method is named failure in lowercase, unlike the Failure in
            // AppStore's listener, so implementations of the two interfaces are not
            // interchangeable.
            _postDownLogServiceLinstener.failure(rst);
        }
    }

    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            // Registering before start() means every callback from the task reaches this object.
            // If httptask4ule rejects the config, the exception is only logged and the listener is
            // never called.
            httptask4ule task = new httptask4ule(config);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    public interface AppStoreDownLogServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void failure(httptaskresult result);
    }
}
