/*
 * Requests product details for listIds over a start to end range, optionally narrowed by
 * clientName, sortType, areaId and storeId, and returns the reply as a ProductDetailListViewModle.
 * The short constructor fills the four optional filters with empty strings so the body still
 * carries their keys; the long one takes them from the caller. setconfig writes everything into
 * the POST body and execute starts the httptask4ule. The callbacks parse the reply, retry on error
 * while the base budget allows, and notify the listener unless myExpired is set.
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
import com.norvavel.ule.common.domain.ProductDetailListViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts listIds, start, end, clientName, sortType, areaId, storeId to
 * ConstData.API_URL_mutipleItem and hands the reply, read as ProductDetailListViewModle, to the
 * listener.
 */
public class ShoppingMutipleItemService extends baseservice {
    public String listIds;
    /**
     * Sent as decimal text; nothing here checks how start relates to end.
     */
    public int start;
    public int end;
    public String clientName;
    public String sortType;
    public String areaId;
    public String storeId;
    protected MutipleItemServiceLinstener serviceLinstener;

    /**
     * Blank filters rather than null keep the text null out of the body, producing
     * "&clientName=&sortType=&areaId=&storeId=".
     */
    public ShoppingMutipleItemService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String listIds, int start, int end) {
        super(ConstData.API_URL_mutipleItem, server, app, user, device, clmID, marketID, baseInfo);
        this.listIds = listIds;
        this.start = start;
        this.end = end;
        this.clientName = "";
        this.sortType = "";
        this.areaId = "";
        this.storeId = "";
    }

    /**
     * Null arguments are stored as they are and would reach the body as the text null.
     */
    public ShoppingMutipleItemService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String listIds, int start, int end, String clientName, String sortType, String areaId, String storeId) {
        super(ConstData.API_URL_mutipleItem, server, app, user, device, clmID, marketID, baseInfo);
        this.listIds = listIds;
        this.start = start;
        this.end = end;
        this.clientName = clientName;
        this.sortType = sortType;
        this.areaId = areaId;
        this.storeId = storeId;
    }

    public void setMutipleItemServiceLinstener(MutipleItemServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // With listIds "5,6", start 0 and end 19, the body begins
        // "listIds=5,6&start=0&end=19&clientName=", the ints being converted by string
        // concatenation.
        config.PostParams = "listIds=" + listIds
                + "&start=" + start
                + "&end=" + end
                + "&clientName=" + clientName
                + "&sortType=" + sortType
                + "&areaId=" + areaId
                + "&storeId=" + storeId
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
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        ProductDetailListViewModle result;
        try {
            // This service builds a ProductDetailListViewModle rather than a ResultViewModle, so
            // the listener receives that type.
            result = new ProductDetailListViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            // A reply that cannot be built into the model is treated as a failed request from here
            // on.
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
        // With _count at 2, two delayed retries are attempted before the listener hears Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // The same rst is reused, keeping the parse or request message for the final
                // Failure.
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
            task.SetIhttptaskhandler(this);
            // Once started, all further progress arrives only through the overrides above.
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    /**
     * Success carries a ProductDetailListViewModle, so implementations of the ResultViewModle
     * listeners elsewhere cannot be used here.
     */
    public interface MutipleItemServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ProductDetailListViewModle model);

        void Failure(httptaskresult result);
    }
}
