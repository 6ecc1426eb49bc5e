/*
 * Requests one page of a user's orders, filtered by the two order-status fields, and delivers the
 * converted OrderListViewModle to one listener. Three constructor overloads store the fields, with
 * the later ones adding the optional notification email and client name. setconfig turns the
 * fields into a POST body, and execute starts an httptask4ule that calls back into Start, Complete
 * and Error. Transport errors and conversion failures both go through Error, which retries while
 * the inherited count allows and then reports Failure.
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
import com.norvavel.ule.common.domain.OrderListViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts userID, pageIndex, pageSize, coOrderStatus, dloOrderStatus, shipItemNotifyEmail,
 * clientName to ConstData.API_URL_listOrders and hands the reply, read as OrderListViewModle, to
 * the listener.
 */
public class ShoppingListOrdersService extends baseservice {
    public String userID;
    public int pageIndex;
    public int pageSize;
    public String coOrderStatus;
    public String dloOrderStatus;
    public String shipItemNotifyEmail;
    public String clientName;
    protected ListOrdersServiceLinstener serviceLinstener;

    /**
     * Shortest overload. shipItemNotifyEmail and clientName default to empty strings, so they are
     * posted as empty values rather than null.
     */
    public ShoppingListOrdersService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String userID, int pageIndex, int pageSize, String coOrderStatus, String dloOrderStatus) {
        super(ConstData.API_URL_listOrders, server, app, user, device, clmID, marketID, baseInfo);
        this.userID = userID;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.coOrderStatus = coOrderStatus;
        this.dloOrderStatus = dloOrderStatus;
        this.shipItemNotifyEmail = "";
        this.clientName = "";
    }

    /**
     * Adds the notification email. clientName still defaults to an empty string.
     */
    public ShoppingListOrdersService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String userID, int pageIndex, int pageSize, String coOrderStatus, String dloOrderStatus, String shipItemNotifyEmail) {
        super(ConstData.API_URL_listOrders, server, app, user, device, clmID, marketID, baseInfo);
        this.userID = userID;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.coOrderStatus = coOrderStatus;
        this.dloOrderStatus = dloOrderStatus;
        this.shipItemNotifyEmail = shipItemNotifyEmail;
        this.clientName = "";
    }

    /**
     * All fields come from the caller here, so a null argument is posted as the literal text null.
     */
    public ShoppingListOrdersService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String userID, int pageIndex, int pageSize, String coOrderStatus, String dloOrderStatus, String shipItemNotifyEmail, String clientName) {
        super(ConstData.API_URL_listOrders, server, app, user, device, clmID, marketID, baseInfo);
        this.userID = userID;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.coOrderStatus = coOrderStatus;
        this.dloOrderStatus = dloOrderStatus;
        this.shipItemNotifyEmail = shipItemNotifyEmail;
        this.clientName = clientName;
    }

    /**
     * Keeps a single listener. A later call replaces it, and null silences every callback.
     */
    public void setListOrdersServiceLinstener(ListOrdersServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // The order of the fields is fixed, and pageIndex and pageSize are posted as decimal text.
        // For example, userID u1, pageIndex 1, pageSize 10, and statuses A and B under the
        // shortest overload give
        // userID=u1&pageIndex=1&pageSize=10&coOrderStatus=A&dloOrderStatus=B&shipItemNotifyEmail=&clientName=&clmID=...
        config.PostParams = "userID=" + userID
                + "&pageIndex=" + pageIndex
                + "&pageSize=" + pageSize
                + "&coOrderStatus=" + coOrderStatus
                + "&dloOrderStatus=" + dloOrderStatus
                + "&shipItemNotifyEmail=" + shipItemNotifyEmail
                + "&clientName=" + clientName
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // Nothing is sent in the query string. The cache setting is taken from the inherited cache
        // field.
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
        OrderListViewModle result;
        try {
            // The reply is converted into an OrderListViewModle. A non-String response or a
            // conversion exception leads to Error instead of Success.
            result = new OrderListViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            // The exception message replaces rst.Message, which is what Failure sees if the
            // retries run out.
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
        // A retry happens only while _retryAble is true and _count is positive. Each one sleeps
        // _delay milliseconds on the current thread before getData reissues the request.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If the retry attempt itself throws, the same result goes back through Error, so
                // retries continue until _count reaches zero.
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
            // Making this object the handler is what brings the task's progress back to Start,
            // Complete and Error. An httptaskException at creation is only logged.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    /**
     * Callers receive Start when a request begins, then either Success with the OrderListViewModle
     * or a single Failure once no retry is left.
     */
    public interface ListOrdersServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, OrderListViewModle model);

        void Failure(httptaskresult result);
    }
}
