/*
 * Posts the values second and sixth through eleventh, with the inherited clmID, marketID and
 * baseInfo, to the gkPromotion endpoint and reports to a GKPromotionServiceLinstener. The
 * httptask4ule built in execute calls back into Start, Complete and Error. Complete parses the
 * reply into a ResultViewModle or sends the failure into Error. Error retries while _retryAble and
 * _count allow and only then reports Failure.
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
 * Posts second, sixth, seventh, eighth, ninth, tenth, eleventh to ConstData.API_URL_gkPromotion
 * and hands the reply, read as ResultViewModle, to the listener.
 */
public class ShoppingGKPromotionService extends baseservice {
    public String second;
    public String sixth;
    public String seventh;
    public String eighth;
    public String ninth;
    public String tenth;
    public String eleventh;
    protected GKPromotionServiceLinstener serviceLinstener;

    /**
     * second is taken right after server, ahead of app, while sixth to eleventh follow baseInfo.
     * Every one of these is a String, so a swapped argument compiles without complaint and has to
     * be matched by position.
     */
    public ShoppingGKPromotionService(String server, String second, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String sixth, String seventh, String eighth, String ninth, String tenth, String eleventh) {
        super(ConstData.API_URL_gkPromotion, server, app, user, device, clmID, marketID, baseInfo);
        this.second = second;
        this.sixth = sixth;
        this.seventh = seventh;
        this.eighth = eighth;
        this.ninth = ninth;
        this.tenth = tenth;
        this.eleventh = eleventh;
    }

    public void setGKPromotionServiceLinstener(GKPromotionServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // The body order is second, sixth through eleventh, then the inherited three. With second
        // p and sixth q, it starts second=p&sixth=q&seventh=.
        config.PostParams = "second=" + second
                + "&sixth=" + sixth
                + "&seventh=" + seventh
                + "&eighth=" + eighth
                + "&ninth=" + ninth
                + "&tenth=" + tenth
                + "&eleventh=" + eleventh
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // QueryParams stays empty, so every pair is in the POST body.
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
            // Any exception here, including a Response that is not a String, is caught and handed
            // to Error with its message.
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
        // Each retry lowers _count and sleeps _delay before getData, so _count 1 allows exactly
        // one more attempt.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // The nested Error sees the reduced _count, so failures during retry still finish
                // in Failure.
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
            // A httptaskException thrown here is only logged, and no callback reaches the listener
            // for it.
            httptask4ule task = new httptask4ule(config);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    public interface GKPromotionServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
