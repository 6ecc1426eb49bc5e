/*
 * Sends a tracking GET request whose query mixes fixed values, the current time, and the pid and
 * ad id, and reports start, success or failure to a ShowTrackServiceLinstener. setconfig sets GET
 * and the cache value, and execute starts an httptask4ule that calls back into this object.
 * Complete ignores the body. Error retries while _count allows before reporting Failure.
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

public class TomADShowTrackService extends baseservice {
    protected ShowTrackServiceLinstener serviceLinstener;
    private String _pid;
    private String _adId;

    public TomADShowTrackService(String channel, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID,
                                 String sessionID, String pid, String adId) {
        super(ConstData.Tom_AD_API_TRACK, channel, appInfo, userInfo, deviceInfo, clmID, marketID, sessionID);
        _pid = pid;
        _adId = adId;
        // Set after the super constructor, so it overrides the base cache value.
        cache = "0#-1#0";
    }

    public void setShowTrackServiceLinstener(ShowTrackServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem configitem) {
        configitem.PostParams = initPostParams();
        configitem.QueryParams = initQueryParams();
        // The body stays empty and everything goes in the query string.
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
        sb.append("-.-AD-.-");
        sb.append("&v=");
        sb.append("0008");
        sb.append("&url=");
        sb.append("http://www.shop.example");
        sb.append("&z=");
        sb.append("8");
        sb.append("&rf=");
        sb.append("http://null.html");
        sb.append("&sc=");
        sb.append("-8!-8!1024!768!24!1024!728");
        sb.append("&ct=");
        // ct is whole seconds since the epoch; the three currentTimeMillis reads are separate
        // calls, so ct and the two times inside c can differ by one if a second boundary passes
        // between them.
        sb.append(System.currentTimeMillis() / 1000);
        sb.append("&c=");
        sb.append("yD2yRrmu5!7!1!" + System.currentTimeMillis() / 1000 + "!114!250!7!1!3!null!!" + System.currentTimeMillis() / 1000 + "!!!");
        sb.append("&ext=");
        // pid "12" and adId "345" give srcs:12_345_0_1!page_id:!kw:!, the same id form used for
        // mws_adid in click tracking.
        sb.append("srcs:" + _pid + "_" + _adId + "_0_1!page_id:!kw:!");
        sb.append("&group_id=");
        sb.append("mind_works");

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

        // Each retry spends one from _count and blocks for _delay before getData reissues the
        // request; once _count is 0, Failure is reported.
        if (_retryAble && _count > 0) {
            _count -= 1;

            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // A throw from the sleep or getData re-enters Error and uses up another retry if
                // one is left.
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
            // Registering this object routes the task's callbacks here; a httptaskException is
            // only logged.
            t.SetIhttptaskhandler(this);
            t.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    public interface ShowTrackServiceLinstener {
        public void Start(httptaskresult result);

        public void Success(httptaskresult result);

        public void Failure(httptaskresult result);

    }
}
