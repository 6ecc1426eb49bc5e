/*
 * Sends a click-tracking GET request built from a pid and an ad id, and reports start, success or
 * failure to a ClickTrackServiceLinstener. The base flow calls setconfig for the request settings
 * and execute to start an httptask4ule whose callbacks return to this object. Complete does not
 * read the response, so any completed request counts as success. Error retries while _count allows
 * and then reports Failure.
 */
package com.norvavel.ule.api.service;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class TomADClickTrackService extends baseservice {
    protected ClickTrackServiceLinstaner serviceLinstener;
    private String _pid;
    private String _adId;

    public TomADClickTrackService(String channel, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID,
                                  String sessionID, String pid, String adId) {
        super(ConstData.Tom_AD_API_TRACK, channel, appInfo, userInfo, deviceInfo, clmID, marketID, sessionID);
        _pid = pid;
        _adId = adId;
        // Assigned after the super constructor, so it replaces whatever cache value the base class
        // set.
        cache = "0#-1#0";
    }

    public void setClickTrackServiceLinstaner(ClickTrackServiceLinstaner serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem configitem) {
        configitem.PostParams = initPostParams();
        configitem.QueryParams = initQueryParams();
        // All data travels in the query string, which starts with ?, so the body from
        // initPostParams stays empty.
        configitem.Method = "GET";
        configitem.cacheParam = cache;

        return configitem;
    }

    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    private String initQueryParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("?id=");
        sb.append("-.-OUTAD-.-");
        sb.append("&mws_adid=");
        // Example: pid "12" and adId "345" give mws_adid=12_345_0_1.
        sb.append(_pid + "_" + _adId + "_0_1");
        sb.append("&mws_kw=");
        sb.append("androidule");
        sb.append("&clmID=");
        sb.append(clmID);
        sb.append("&marketID=");
        sb.append(marketID);
        sb.append("&baseInfo=");
        sb.append(baseInfo);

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

        //跟踪时不是返回Json

        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(result);
        }
    }

    @Override
    public void Error(httptaskresult result) {
        super.Error(result);

        // Each retry spends one from _count and waits _delay on the calling thread before getData
        // reissues the request; at 0, Failure is reported instead.
        if (_retryAble && _count > 0) {
            _count -= 1;

            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // A throw from the sleep or getData re-enters Error, which spends another retry if
                // any remain.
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
            // This registration is what delivers the task's callbacks here; a httptaskException is
            // only logged.
            t.SetIhttptaskhandler(this);
            t.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    public interface ClickTrackServiceLinstaner {
        void Start(httptaskresult result);

        void Success(httptaskresult result);

        void Failure(httptaskresult result);

    }
}
