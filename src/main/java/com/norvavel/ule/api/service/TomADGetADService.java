/*
 * Requests an ad for a pid, rewrites the wrapped response text into a fixed wrapper for d, builds
 * a TomADView from it and hands the view to a GetADServiceLinstener. setconfig fills the form
 * body, and execute starts an httptask4ule whose callbacks return here. Complete parses, may save
 * the result, and then reports Success. An exception while parsing or saving is stored on the
 * result and routed into Error, which retries while _count allows and otherwise reports Failure.
 */
package com.norvavel.ule.api.service;

import a.b.a.c;
import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.TomADView;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class TomADGetADService extends baseservice {
    protected GetADServiceLinstener serviceLinstener;

    /**
     * Public, and read each time initPostParams runs, so a value set before the request is
     * configured is the one sent.
     */
    public String pid = "";

    public TomADGetADService(String channel, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID,
                             String sessionID, String pid) {
        super(ConstData.Tom_AD_API, channel, appInfo, userInfo, deviceInfo, clmID, marketID, sessionID);
        this.pid = pid;

        init();
    }

    private void init() {
        // Replaces the base cache setting; setconfig copies it into the Configitem.
        cache = "2#2#1";
    }

    public void setGetADServiceLinstener(GetADServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem configitem) {
        configitem.PostParams = initPostParams();
        configitem.QueryParams = initQueryParams();

        configitem.cacheParam = cache;

        return configitem;
    }

    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=");
        sb.append(pid);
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

    private d parse(Object o) {
        String szResult = "";
        try {
            // Only the text between the first ( and the last ) is kept, so cb({"x":1}) becomes
            // {"x":1}, placed as the ad value in a wrapper whose returnCode is 0000. With no ),
            // lastIndexOf gives -1 and substring throws; a null or non-String response also
            // throws, and szResult stays empty.
            String response = (String) o;
            // unwrap the JSONP-style response and wrap it into a result object
            szResult = "{\"returnCode\":\"0000\",\"returnMessage\":\"wrapped Acme AD json\",\"ad\":" + response.substring(response.indexOf("(") + 1, response.lastIndexOf(")")) + "}";
        } catch (Exception e) {
            // malformed response: leave the result empty
        }

        d jobj = null;

        try {
            // An empty szResult skips the d constructor, so parse returns null; a c thrown by that
            // constructor also leaves null.
            if (szResult != null && !"".equals(szResult)) {
                jobj = new d(szResult);
            }
        } catch (c e) {
            // unparsable result: return null
        }

        return jobj;
    }

    @Override
    public void Complete(httptaskresult result) {
        realse();

        TomADView view = null;
        // 支持重试
        try {

            d jobj = parse((String) result.Response);
            view = new TomADView(jobj);

            // 计算缓存
            if (needSave && view.returnCode == Integer.valueOf("0000").intValue()) {
                save(result);
            }
        } catch (Exception e) {
            UleLog.excaption(e);

            // The message is set before Error so that a Failure callback, if reached, carries the
            // exception text; the return stops Success.
            result.Message = e.getMessage();

            Error(result);
            return;
        }

        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(result, view);
        }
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
    public void Error(httptaskresult result) {
        super.Error(result);

        // With _count at 1, one more getData follows a _delay sleep, and the next Error call then
        // reports Failure; a throw here re-enters Error.
        if (_retryAble && _count > 0) {
            _count -= 1;
            try {
                Thread.sleep(_delay);

                getData();
            } catch (Exception e) {
                UleLog.excaption(e);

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
            t.SetIhttptaskhandler(this);
            t.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    public interface GetADServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, TomADView view);

        void Failure(httptaskresult result);
    }
}
