/*
 * Runs a paged item search and passes the reply to a listener. Three constructors fill up to
 * twelve search fields, and the shorter ones set the unused filters to empty strings. setconfig
 * joins those fields with clmID, marketID and baseInfo into one POST body. execute starts an
 * httptask4ule whose Start, Complete and Error calls come back here. Complete parses the reply
 * into a ResultViewModle or sends the failure into Error. Error retries through getData until
 * _count is spent, then reports Failure, and every listener call is skipped while myExpired is
 * true.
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
 * Posts sort, price, area, shopId, pageIndex, pageSize, shoppingType, allCategoryId,
 * masterCategory, cat, minPrice, maxPrice to ConstData.API_URL_searchItems and hands the reply,
 * read as ResultViewModle, to the listener.
 */
public class ShoppingSearchItemsService extends baseservice {
    public String sort;
    public String price;
    public String area;
    public String shopId;
    /**
     * The two paging values are ints, so they are posted as decimal text: pageIndex 3 with
     * pageSize 20 gives pageIndex=3&pageSize=20.
     */
    public int pageIndex;
    public int pageSize;
    public int shoppingType;
    public String allCategoryId;
    public String masterCategory;
    public String cat;
    public String minPrice;
    public String maxPrice;
    /**
     * Null until setSearchItemsServiceLinstener runs; all three listener calls check it first.
     */
    protected SearchItemsServiceLinstener serviceLinstener;

    /**
     * Shortest form. The five filters allCategoryId, masterCategory, cat, minPrice and maxPrice
     * become empty strings, so they are posted with empty values, such as cat=, rather than the
     * text null.
     */
    public ShoppingSearchItemsService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String sort, String price, String area, String shopId, int pageIndex, int pageSize, int shoppingType) {
        super(ConstData.API_URL_searchItems, server, app, user, device, clmID, marketID, baseInfo);
        this.sort = sort;
        this.price = price;
        this.area = area;
        this.shopId = shopId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.shoppingType = shoppingType;
        this.allCategoryId = "";
        this.masterCategory = "";
        this.cat = "";
        this.minPrice = "";
        this.maxPrice = "";
    }

    /**
     * Same as the shortest form, but it also takes allCategoryId; the other four filters stay
     * empty.
     */
    public ShoppingSearchItemsService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String sort, String price, String area, String shopId, int pageIndex, int pageSize, int shoppingType, String allCategoryId) {
        super(ConstData.API_URL_searchItems, server, app, user, device, clmID, marketID, baseInfo);
        this.sort = sort;
        this.price = price;
        this.area = area;
        this.shopId = shopId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.shoppingType = shoppingType;
        this.allCategoryId = allCategoryId;
        this.masterCategory = "";
        this.cat = "";
        this.minPrice = "";
        this.maxPrice = "";
    }

    /**
     * Full form. Any of the last five arguments passed as null is posted as the word null, unlike
     * the empty defaults of the shorter constructors.
     */
    public ShoppingSearchItemsService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String sort, String price, String area, String shopId, int pageIndex, int pageSize, int shoppingType, String allCategoryId, String masterCategory, String cat, String minPrice, String maxPrice) {
        super(ConstData.API_URL_searchItems, server, app, user, device, clmID, marketID, baseInfo);
        this.sort = sort;
        this.price = price;
        this.area = area;
        this.shopId = shopId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.shoppingType = shoppingType;
        this.allCategoryId = allCategoryId;
        this.masterCategory = masterCategory;
        this.cat = cat;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
    }

    public void setSearchItemsServiceLinstener(SearchItemsServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Parameter order is fixed here: the twelve search values first, then clmID, marketID and
        // baseInfo. Each value goes in unencoded, and a null String field appears as null.
        config.PostParams = "sort=" + sort
                + "&price=" + price
                + "&area=" + area
                + "&shopId=" + shopId
                + "&pageIndex=" + pageIndex
                + "&pageSize=" + pageSize
                + "&shoppingType=" + shoppingType
                + "&allCategoryId=" + allCategoryId
                + "&masterCategory=" + masterCategory
                + "&cat=" + cat
                + "&minPrice=" + minPrice
                + "&maxPrice=" + maxPrice
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // Nothing goes in the query string. The body carries every value, and cacheParam comes
        // from the inherited cache field.
        config.QueryParams = "";
        config.cacheParam = cache;
        return config;
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        // Listener calls need both a listener and myExpired false; the superclass call above runs
        // either way.
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        ResultViewModle result;
        try {
            // A cast or construction failure is caught as any Exception. Its message replaces
            // rst.Message before the request is passed to Error.
            result = new ResultViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            // Returning keeps Success from following a failure that Error has already handled.
            return;
        }
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Each retry waits _delay milliseconds and uses one unit of _count. With _count at 1 and a
        // failing retry, one retry runs and the next Error reports Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If sleep or getData throws, Error runs again with the lowered count, so this
                // path still ends at Failure.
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
            // Creation or start failures stop here with a log entry; the listener receives no
            // callback for them.
            UleLog.excaption(ex);
        }
    }

    public interface SearchItemsServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
