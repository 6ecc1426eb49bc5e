/*
 * Fetches one page of a shop's items and reports the outcome to one registered listener. A
 * constructor stores the query fields and setconfig turns them into a POST body. execute then
 * starts an httptask4ule that calls Start, Complete and Error back on this object. Complete
 * converts the reply text into a ResultViewModle. Conversion failures and transport errors both go
 * through Error, which retries while the inherited retry count lasts and otherwise reports
 * Failure. The listener is called only while it is set and myExpired is false.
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
 * Posts signKey, shopCode, area, categoryNo, pageIndex, pageSize, priceStart, priceEnd, brand,
 * sort to ConstData.API_URL_itemsByStore and hands the reply, read as ResultViewModle, to the
 * listener.
 */
public class ShoppingItemsByStoreService extends baseservice {
    public String signKey;
    public String shopCode;
    public String area;
    public int categoryNo;
    public int pageIndex;
    public int pageSize;
    public String priceStart;
    public String priceEnd;
    public String brand;
    public String sort;
    protected ItemsByStoreServiceLinstener serviceLinstener;

    /**
     * Shortest overload. The price, brand and sort filters default to empty strings, so they are
     * still posted, but as empty values rather than the text null.
     */
    public ShoppingItemsByStoreService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String signKey, String shopCode, String area, int categoryNo, int pageIndex, int pageSize) {
        super(ConstData.API_URL_itemsByStore, server, app, user, device, clmID, marketID, baseInfo);
        this.signKey = signKey;
        this.shopCode = shopCode;
        this.area = area;
        this.categoryNo = categoryNo;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.priceStart = "";
        this.priceEnd = "";
        this.brand = "";
        this.sort = "";
    }

    public ShoppingItemsByStoreService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String signKey, String shopCode, String area, int categoryNo, int pageIndex, int pageSize, String priceStart) {
        super(ConstData.API_URL_itemsByStore, server, app, user, device, clmID, marketID, baseInfo);
        this.signKey = signKey;
        this.shopCode = shopCode;
        this.area = area;
        this.categoryNo = categoryNo;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.priceStart = priceStart;
        this.priceEnd = "";
        this.brand = "";
        this.sort = "";
    }

    /**
     * Full overload. Every argument is stored as given, so a null filter passed here is posted as
     * the literal text null.
     */
    public ShoppingItemsByStoreService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String signKey, String shopCode, String area, int categoryNo, int pageIndex, int pageSize, String priceStart, String priceEnd, String brand, String sort) {
        super(ConstData.API_URL_itemsByStore, server, app, user, device, clmID, marketID, baseInfo);
        this.signKey = signKey;
        this.shopCode = shopCode;
        this.area = area;
        this.categoryNo = categoryNo;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.priceStart = priceStart;
        this.priceEnd = priceEnd;
        this.brand = brand;
        this.sort = sort;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null stops all
     * callbacks.
     */
    public void setItemsByStoreServiceLinstener(ItemsByStoreServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Values are joined as-is in this fixed order, ints as decimal text, with the inherited
        // clmID, marketID and baseInfo last. For example, categoryNo 0, pageIndex 1, pageSize 20
        // and the default filters give
        // ...&categoryNo=0&pageIndex=1&pageSize=20&priceStart=&priceEnd=&brand=&sort=&clmID=...
        config.PostParams = "signKey=" + signKey
                + "&shopCode=" + shopCode
                + "&area=" + area
                + "&categoryNo=" + categoryNo
                + "&pageIndex=" + pageIndex
                + "&pageSize=" + pageSize
                + "&priceStart=" + priceStart
                + "&priceEnd=" + priceEnd
                + "&brand=" + brand
                + "&sort=" + sort
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // The query string stays empty because every parameter travels in the body.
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
            // The response is cast to String, so a non-String response also throws here and takes
            // the same failure path.
            result = new ResultViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            // The exception message is stored in rst.Message so Failure can show why conversion
            // failed. Because this goes through Error, a bad reply uses up a retry just as a
            // transport error does.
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
        // Each retry costs one from _count. With _count at 2, the first two errors sleep _delay
        // milliseconds on the calling thread and reissue the request through getData. The third
        // error reaches Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If sleeping or reissuing throws, the same result goes back through Error, which
                // either retries again while _count lasts or reports Failure.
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
            // Registering this object as the handler is what routes Start, Complete and Error back
            // here. If creating the task throws httptaskException, the exception is only logged
            // and the listener gets no callback.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    /**
     * Start comes first, then either Success with the converted model or Failure once no retry is
     * left.
     */
    public interface ItemsByStoreServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
