/*
 * Requests listing-index data for the given moduleKeys, optionally narrowed by page type and a
 * start/size window, and delivers the converted ListingIndexViewModle to one listener.
 * Constructors store the fields, and setconfig joins them into a POST body. execute starts an
 * httptask4ule that calls back into Start, Complete and Error. Transport errors and conversion
 * failures share Error's path, which retries while the inherited count allows and otherwise
 * reports Failure.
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
import com.norvavel.ule.common.domain.ListingIndexViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts moduleKeys, pageType, start, size to ConstData.API_URL_listingIndexGet and hands the
 * reply, read as ListingIndexViewModle, to the listener.
 */
public class ShoppingListingIndexGetService extends baseservice {
    public String moduleKeys;
    public String pageType;
    public String start;
    public String size;
    protected ListingIndexGetServiceLinstener serviceLinstener;

    /**
     * Only moduleKeys is required here. pageType, start and size default to empty strings, so they
     * are posted as empty values.
     */
    public ShoppingListingIndexGetService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String moduleKeys) {
        super(ConstData.API_URL_listingIndexGet, server, app, user, device, clmID, marketID, baseInfo);
        this.moduleKeys = moduleKeys;
        this.pageType = "";
        this.start = "";
        this.size = "";
    }

    /**
     * Every field comes from the caller, and start and size are strings posted as given. A null
     * argument therefore appears as the text null.
     */
    public ShoppingListingIndexGetService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String moduleKeys, String pageType, String start, String size) {
        super(ConstData.API_URL_listingIndexGet, server, app, user, device, clmID, marketID, baseInfo);
        this.moduleKeys = moduleKeys;
        this.pageType = pageType;
        this.start = start;
        this.size = size;
    }

    /**
     * A single listener is stored. Setting another replaces it, and null means no callbacks are
     * made.
     */
    public void setListingIndexGetServiceLinstener(ListingIndexGetServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // With only moduleKeys m1 supplied, the body is
        // moduleKeys=m1&pageType=&start=&size=&clmID=...&marketID=...&baseInfo=..., and the query
        // string is empty.
        config.PostParams = "moduleKeys=" + moduleKeys
                + "&pageType=" + pageType
                + "&start=" + start
                + "&size=" + size
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        config.QueryParams = "";
        // Whether the response may be cached follows the inherited cache field.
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
        ListingIndexViewModle result;
        try {
            // The reply is converted into a ListingIndexViewModle, the type that Success receives.
            // Any exception here, including a failed String cast, leads to Error.
            result = new ListingIndexViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            // Copying the exception message into rst lets Failure report the conversion problem
            // once retries run out.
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
        // With _count at 3, up to three reissues happen, each after a _delay millisecond sleep on
        // the calling thread. The fourth error goes to Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                // A failure during the sleep or the reissue re-enters Error, which decides again
                // between retrying and Failure.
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
            // Registering the handler before starting ensures that the Start, Complete and Error
            // callbacks reach this object.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    /**
     * Start signals that the request has begun. Exactly one of Success or Failure follows unless
     * myExpired is set or task creation failed.
     */
    public interface ListingIndexGetServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ListingIndexViewModle model);

        void Failure(httptaskresult result);
    }
}
