/*
 * Adds an item to the user's favourites through a POST request and reports the result to one
 * registered listener. The constructor stores user, list, item and optional session values, and
 * setconfig writes them with the inherited clmID, marketID and baseInfo into the request body.
 * execute starts an httptask4ule whose Start, Complete and Error callbacks come back here.
 * Complete builds a ResultViewModle for Success, and Error retries through getData while the
 * inherited counter allows before calling Failure, always only when a listener is set and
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

public class ShoppingAddFavoriteService extends baseservice {
    private String _usrId; //当前登录客户ID
    private String _listId; //显示清单ID
    private String _itemId; //货品ID
    private String _sessionId;  //表示当前用户标识

    /**
     * Without a session the body carries "sessionId=" with an empty value; this constructor also
     * fixes the cache value.
     */
    public ShoppingAddFavoriteService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, String usrId, String listId, String itemId) {
        super(ConstData.API_URL_favoriteAdd, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._usrId = usrId;
        this._listId = listId;
        this._itemId = itemId;
        this._sessionId="";
        this.cache="0#-1#0";
    }

    /**
     * This constructor leaves the inherited cache value as baseservice set it, and that value is
     * what setconfig copies into cacheParam.
     */
    public ShoppingAddFavoriteService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, String usrId, String listId, String itemId, String sessionId) {
        super(ConstData.API_URL_favoriteAdd, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._usrId = usrId;
        this._listId = listId;
        this._itemId = itemId;
        this._sessionId = sessionId;
    }


    /**
     * A response that is not a String or cannot be turned into a model is sent to Error, so it is
     * retried like a failed request.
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
        if (serviceLinstener!= null && !myExpired) {
            serviceLinstener.Success(rst,result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // With _count at 2 a failing request is tried twice more after waiting _delay each time,
        // on the calling thread, then Failure is called.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // Failing to sleep or restart falls back into Error, which either spends another
                // retry or reports Failure.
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
     * A httptaskException is only logged; the listener is not told.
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

    protected AddFavoriteServiceLinstener serviceLinstener;

    public void setAddFavoriteServiceLinstener(AddFavoriteServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    /**
     * sessionId is placed between clmID and marketID, and values are appended without escaping, so
     * a null becomes the text null.
     */
    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("usrId=").append(_usrId)
                .append("&listId=").append(_listId)
                .append("&itemId=").append(_itemId)
                .append("&clmID=").append(this.clmID)
                .append("&sessionId=").append(this._sessionId)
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

    public interface AddFavoriteServiceLinstener {

        void Start(httptaskresult rst);

        void Success(httptaskresult rst, ResultViewModle result);

        void Failure(httptaskresult rst);
    }
}
