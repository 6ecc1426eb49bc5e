/*
 * Places an order by posting a delivery address, invoice choices, payment and coupon data, and
 * item data to an endpoint the caller supplies. The reply is parsed as a createOrderPl and handed
 * to a listener. Unlike its sibling services, the constructors take apiUrl as a parameter instead
 * of a fixed ConstData constant. The shorter constructor sets extra to an empty string. setconfig
 * expands the Address into one body field per member, adds every other stored value, then the
 * current user's id and the shared clmID, marketID and baseInfo. execute starts an httptask4ule
 * with this object as its handler. Complete parses the reply. Error retries while _retryAble is
 * set and _count is positive, otherwise it reports Failure, and no listener call happens once
 * myExpired is set.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.Address;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.common.domain.createOrderPl;
import com.norvavel.ule.util.UleLog;

/**
 * Posts address, needInvoice, invoiceType, invoiceTitle, transType, paySessionId, remark,
 * couponInfo, orderSource, itemInfo, extra to ConstData.API_URL_createPLOrder and hands the reply,
 * read as createOrderPl, to the listener.
 */
public class ShoppingCreatePLOrderService extends baseservice {
    /**
     * address must not be null by the time setconfig runs, because each of its members is read
     * there.
     */
    public Address address;
    public String needInvoice;
    public String invoiceType;
    public String invoiceTitle;
    public String transType;
    public String paySessionId;
    public String remark;
    public String couponInfo;
    public String orderSource;
    public String itemInfo;
    public String extra;
    /**
     * This listener is set through oncreatePLOrderServiceLinstener, not a set-prefixed method. It
     * stays null until that is called.
     */
    protected createPLOrderServiceLinstener serviceLinstener;

    /**
     * apiUrl goes straight to baseservice, so the same class can post to whichever endpoint the
     * caller passes.
     */
    public ShoppingCreatePLOrderService(String apiUrl, String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, Address address, String needInvoice, String invoiceType, String invoiceTitle, String transType, String paySessionId, String remark, String couponInfo, String orderSource, String itemInfo) {
        super(apiUrl, server, app, user, device, clmID, marketID, baseInfo);
        this.address = address;
        this.needInvoice = needInvoice;
        this.invoiceType = invoiceType;
        this.invoiceTitle = invoiceTitle;
        this.transType = transType;
        this.paySessionId = paySessionId;
        this.remark = remark;
        this.couponInfo = couponInfo;
        this.orderSource = orderSource;
        this.itemInfo = itemInfo;
        // Defaulting to an empty string makes the body contain "extra=" instead of "extra=null".
        this.extra = "";
    }

    public ShoppingCreatePLOrderService(String apiUrl, String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, Address address, String needInvoice, String invoiceType, String invoiceTitle, String transType, String paySessionId, String remark, String couponInfo, String orderSource, String itemInfo, String extra) {
        super(apiUrl, server, app, user, device, clmID, marketID, baseInfo);
        this.address = address;
        this.needInvoice = needInvoice;
        this.invoiceType = invoiceType;
        this.invoiceTitle = invoiceTitle;
        this.transType = transType;
        this.paySessionId = paySessionId;
        this.remark = remark;
        this.couponInfo = couponInfo;
        this.orderSource = orderSource;
        this.itemInfo = itemInfo;
        // Here extra comes from the caller. If it is null, it is sent as the text null.
        this.extra = extra;
    }

    public void oncreatePLOrderServiceLinstener(createPLOrderServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // A null address throws a NullPointerException here. Its twelve members are sent as
        // separate fields, starting with addressId, and a null member is sent as the text null.
        // Values are not escaped.
        config.PostParams = "addressId=" + address.addressId
                + "&userName=" + address.userName
                + "&phoneNumber=" + address.phoneNumber
                + "&postalCode=" + address.postalCode
                + "&provinceId=" + address.provinceId
                + "&provinceName=" + address.provinceName
                + "&cityId=" + address.cityId
                + "&cityName=" + address.cityName
                + "&areaId=" + address.areaId
                + "&areaName=" + address.areaName
                + "&userAddress=" + address.userAddress
                + "&ismyprimaryaddress=" + address.ismyprimaryaddress
                + "&needInvoice=" + needInvoice
                + "&invoiceType=" + invoiceType
                + "&invoiceTitle=" + invoiceTitle
                + "&transType=" + transType
                + "&paySessionId=" + paySessionId
                + "&remark=" + remark
                + "&couponInfo=" + couponInfo
                + "&orderSource=" + orderSource
                + "&itemInfo=" + itemInfo
                + "&extra=" + extra
                + "&userID=" + (User == null ? "" : User.userID)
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
        // This runs after super.Start, and is skipped for an expired service.
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        createOrderPl result;
        try {
            // This parses into createOrderPl instead of ResultViewModle. A non-String Response or
            // a parse error throws into the catch.
            result = new createOrderPl(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            // The parse error's message replaces rst.Message before the error path runs.
            rst.Message = ex.getMessage();
            // Because this goes through Error, an order reply that cannot be read may cause the
            // order request to be posted again while retries remain.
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
        // Each retry lowers _count and waits _delay milliseconds. Suppose _count is 2: two more
        // posts can be made before Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // A throw from the sleep or getData calls Error again with the same rst, using up
                // retries or ending in Failure.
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
            // If httptask4ule cannot be built, the exception is only logged and the listener is
            // not notified.
            UleLog.excaption(ex);
        }
    }

    public interface createPLOrderServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, createOrderPl model);

        void Failure(httptaskresult result);
    }
}
