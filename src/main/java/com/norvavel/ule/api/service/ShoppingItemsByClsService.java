/*
 * Requests a page of items for a list id with class, keyword, ordering and price filters, and
 * reports through ItemsByClsServiceLinstener. It carries lang, sign, signMethod and timestamp as
 * given by the caller. The shorter constructor leaves the five filters empty, while the longer one
 * takes them all. setconfig serialises every field into the POST body, and execute runs an
 * httptask4ule that calls back this object. Start, Complete and Error forward to the listener
 * unless it is null or myExpired is set.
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
 * Posts lang, sign, signMethod, timestamp, page_no, page_size, list_id, gcls, keywords, order,
 * orderBy, prices to ConstData.API_URL_itemsByCls and hands the reply, read as ResultViewModle, to
 * the listener.
 */
public class ShoppingItemsByClsService extends baseservice {
    public String lang;
    public String sign;
    public String signMethod;
    /**
     * sign, signMethod and timestamp are stored and sent unchanged; nothing here computes or
     * checks them.
     */
    public String timestamp;
    public int page_no;
    public int page_size;
    public int list_id;
    public String gcls;
    public String keywords;
    public String order;
    public String orderBy;
    public String prices;
    protected ItemsByClsServiceLinstener serviceLinstener;

    public ShoppingItemsByClsService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String lang, String sign, String signMethod, String timestamp, int page_no, int page_size, int list_id) {
        super(ConstData.API_URL_itemsByCls, server, app, user, device, clmID, marketID, baseInfo);
        this.lang = lang;
        this.sign = sign;
        this.signMethod = signMethod;
        this.timestamp = timestamp;
        this.page_no = page_no;
        this.page_size = page_size;
        this.list_id = list_id;
        // The five filters default to empty strings rather than null, so the body carries
        // "gcls=&keywords=&order=&orderBy=&prices=" instead of the text "null".
        this.gcls = "";
        this.keywords = "";
        this.order = "";
        this.orderBy = "";
        this.prices = "";
    }

    public ShoppingItemsByClsService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String lang, String sign, String signMethod, String timestamp, int page_no, int page_size, int list_id, String gcls, String keywords, String order, String orderBy, String prices) {
        super(ConstData.API_URL_itemsByCls, server, app, user, device, clmID, marketID, baseInfo);
        this.lang = lang;
        this.sign = sign;
        this.signMethod = signMethod;
        this.timestamp = timestamp;
        this.page_no = page_no;
        this.page_size = page_size;
        this.list_id = list_id;
        this.gcls = gcls;
        this.keywords = keywords;
        this.order = order;
        this.orderBy = orderBy;
        this.prices = prices;
    }

    public void setItemsByClsServiceLinstener(ItemsByClsServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Keys keep this order: the seven request fields, then the five filters, then the shared
        // clmID, marketID and baseInfo. For page_no 1, page_size 10 and list_id 5 the paging part
        // reads "page_no=1&page_size=10&list_id=5".
        config.PostParams = "lang=" + lang
                + "&sign=" + sign
                + "&signMethod=" + signMethod
                + "&timestamp=" + timestamp
                + "&page_no=" + page_no
                + "&page_size=" + page_size
                + "&list_id=" + list_id
                + "&gcls=" + gcls
                + "&keywords=" + keywords
                + "&order=" + order
                + "&orderBy=" + orderBy
                + "&prices=" + prices
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        config.QueryParams = "";
        // cacheParam copies the base field cache, so caching follows whatever the base class set.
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
            // A reply that is not a String or cannot be read raises an exception. That exception
            // is logged and routed to Error rather than Success.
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
        // _count is decremented first, then the thread sleeps _delay milliseconds and getData
        // re-runs the request, so a _count of 1 allows exactly one repeat.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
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
            task.start();
        } catch (httptaskException ex) {
            // Only task construction failures are caught here; after start() the outcome arrives
            // through the callbacks.
            UleLog.excaption(ex);
        }
    }

    public interface ItemsByClsServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
