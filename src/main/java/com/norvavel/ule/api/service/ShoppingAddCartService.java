/*
 * Sends an add-to-cart request and reports its outcome to one registered listener. The constructor
 * stores the item, list, count, session, user and tracking values, and setconfig writes them, with
 * the inherited clmID, marketID and baseInfo, into a form-style POST body. execute then starts an
 * httptask4ule with this object as its handler, and that task calls back Start, Complete or Error.
 * Complete builds a ResultViewModle from the response text and passes it to Success, while Error
 * retries through getData until the inherited counter runs out and then calls Failure; every
 * listener call is skipped when no listener is set or myExpired is true.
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

public class ShoppingAddCartService extends baseservice {

    public String _listId; //显示清单ID
    private String _itemId; //货品ID
    private String _itemCount; //购买数量
    private String _sessionId; //表示当前用户标识
    private String _userID; //当前登录客户ID
    private String _itemTrack; //货品追踪Id

    /**
     * Used when no tracking value is known: itemTrack becomes the empty string, so the body
     * carries "itemTrack=" with nothing after it, and the cache value is fixed below.
     */
    public ShoppingAddCartService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, String listId, String itemId, String itemCount, String sessionId, String userID) {
        super(ConstData.API_URL_addCart, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._listId = listId;
        this._itemId = itemId;
        this._itemCount = itemCount;
        this._sessionId = sessionId;
        this._userID = userID;
        this._itemTrack = "";
        this.cache="0#-1#0";
    }

    /**
     * Unlike the other constructor, this one leaves the inherited cache value untouched, so
     * setconfig copies whatever baseservice holds into cacheParam.
     */
    public ShoppingAddCartService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, String listId, String itemId, String itemCount, String sessionId, String userID, String itemTrack) {
        super(ConstData.API_URL_addCart, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._listId = listId;
        this._itemId = itemId;
        this._itemCount = itemCount;
        this._sessionId = sessionId;
        this._userID = userID;
        this._itemTrack = itemTrack;
    }


    /**
     * A non-string or unreadable response goes to Error rather than Success, so it is retried like
     * a failed request; Success only ever receives a fully built model.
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
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(rst,result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Each retry uses up one from _count: with _count at 2, a failing call gets two more
        // attempts and then reaches Failure. Thread.sleep blocks the thread that delivered the
        // error for _delay.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If the sleep is interrupted or getData throws, the same result re-enters Error,
                // which uses up another retry or ends in Failure.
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
     * A httptaskException from building or starting the task is only logged, and no listener
     * callback follows from it.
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

    protected AddCartServiceLinstener serviceLinstener;

    public void setAddCartServiceLinstener(AddCartServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    /**
     * Fields are joined by "&" in a fixed order and appended as they are, so a null field is
     * written as the text null.
     */
    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("listId=").append(_listId)
                .append("&itemId=").append(_itemId)
                .append("&itemCount=").append(_itemCount)
                .append("&sessionId=").append(_sessionId)
                .append("&userID=").append(_userID)
                .append("&itemTrack=").append(_itemTrack)
                .append("&clmID=").append(this.clmID)
                .append("&marketID=").append(this.marketID)
                .append("&baseInfo=").append(this.baseInfo);
        return sb.toString();
    }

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

    public interface AddCartServiceLinstener {

        void Start(httptaskresult rst);

        void Success(httptaskresult rst, ResultViewModle result);

        void Failure(httptaskresult rst);
    }
}
