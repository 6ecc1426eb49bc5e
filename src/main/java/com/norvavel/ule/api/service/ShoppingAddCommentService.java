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
 * Posts one product comment built from a CommentInfo and reports the outcome to its listener.
 */
public class ShoppingAddCommentService extends baseservice {
    private ShoppingAddCommentService$CommentInfo _commentInfo;

    /**
     * The comment data is held by reference and read only when setconfig builds the body.
     */
    public ShoppingAddCommentService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, ShoppingAddCommentService$CommentInfo commentInfo) {
        super(ConstData.API_URL_commentAdd, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._commentInfo=commentInfo;
        this.cache="0#-1#0";
    }


    /**
     * A bad or non-string response is routed to Error with the exception's message. The return
     * stops Success from also firing, and an expired service tells nobody.
     */
    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        ResultViewModle result =null;
        try {
            String json = (String) rst.Response;
            d data = new d(json);
            result=new ResultViewModle(data);
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (serviceLinstener!= null&&!myExpired) {
            serviceLinstener.Success(rst,result);
        }
    }

    /**
     * Retries while _retryAble holds and _count is above zero, decrementing _count each time. The
     * listener's Failure comes only after the last retry.
     */
    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        if (_retryAble && _count > 0) {
            _count--;
            try {
                // Sleeps the current thread for _delay milliseconds between attempts.
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If waiting or restarting throws, this re-enters Error with the same result,
                // consuming another retry.
                Error(rst);
            }
        } else {
            if (serviceLinstener != null && !myExpired) {
                serviceLinstener.Failure(rst);
            }
        }
    }

    @Override
    public void Progress(httptaskresult rst) {
        super.Progress(rst);
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    /**
     * Registers this service as the task handler; a construction failure is only logged and no
     * callback follows it.
     */
    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            httptask4ule task = new httptask4ule(config);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    protected ShoppingAddCommentService$AddCommentServiceLinstener serviceLinstener;

    public void setAddCommentServiceLinstener(ShoppingAddCommentService$AddCommentServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    private String initPostParams() {
        // Every field of _commentInfo is read here, so it must be non-null by the time setconfig
        // runs.
        StringBuilder sb = new StringBuilder();
        sb.append("productId=").append(_commentInfo.productId)
                .append("&productName=").append(_commentInfo.productName)
                .append("&usrId=").append(_commentInfo.usrId)
                .append("&usrName=").append(_commentInfo.usrName)
                .append("&content=").append(_commentInfo.content)
                .append("&deliveryOrderId=").append(_commentInfo.deliveryOrderId)
                .append("&productQuality=").append(_commentInfo.productQuality)
                .append("&serviceQuality=").append(_commentInfo.serviceQuality)
                .append("&logisticsQuality=").append(_commentInfo.logisticsQuality)
                .append("&commentSource=").append(_commentInfo.commentSource)
                .append("&clmID=").append(this.clmID)
                .append("&marketID=").append(this.marketID)
                .append("&baseInfo=").append(this.baseInfo);
        return sb.toString();
    }

    /**
     * Always empty; all parameters go in the POST body.
     */
    private String initQueryParams() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        config.PostParams = initPostParams();
        config.QueryParams = initQueryParams();

        config.cacheParam=this.cache;
        return config;
    }
}
