/*
 * Builds a form-encoded POST body from a card-binding record and sends it as an httptask4ule task.
 * The task is given this object as its handler, and this class overrides its Start, Complete and
 * Error callbacks. Each callback first runs the base class's version and then passes the event to
 * the registered listener, but only while myExpired is false. Complete parses the response into a
 * ResultViewModle, and a parse failure is routed into Error. As a result the listener hears either
 * Success or, once any retries through getData are spent, Failure.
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
 * Posts the fields of bindbAndbankcardInfo to ConstData.API_URL_bindBankCode and hands the reply,
 * read as ResultViewModle, to the listener.
 */
public class ShoppingBindBankCodeService extends baseservice {
    /**
     * setconfig reads this record each time it builds the request, so it must be non-null by then
     * or building the body throws.
     */
    public BindBanckCardInfo bindbAndbankcardInfo;
    /**
     * Optional: every callback checks it for null, so without a listener the request still runs
     * and its outcome is dropped.
     */
    protected BindBankCodeServiceLinstener serviceLinstener;

    public ShoppingBindBankCodeService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, BindBanckCardInfo bindbAndbankcardInfo) {
        // The endpoint is fixed here. The other arguments go to the base class, and setconfig
        // later appends clmID, marketID and baseInfo from it.
        super(ConstData.API_URL_bindBankCode, server, app, user, device, clmID, marketID, baseInfo);
        this.bindbAndbankcardInfo = bindbAndbankcardInfo;
    }

    /**
     * The callbacks read the field when they fire, so a listener set after the request starts
     * still hears its later events.
     */
    public void setBindBankCodeServiceLinstener(BindBankCodeServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Pairs are joined in a fixed order with each value inserted as its string form, so a null
        // field appears as the text null. For example, isDefault false and bankCode 01 give
        // "...&isDefault=false&bankCode=01&...".
        config.PostParams = "userID=" + bindbAndbankcardInfo.userID
                + "&userName=" + bindbAndbankcardInfo.userName
                + "&userMobile=" + bindbAndbankcardInfo.userMobile
                + "&certType=" + bindbAndbankcardInfo.certType
                + "&certNo=" + bindbAndbankcardInfo.certNo
                + "&cardNo=" + bindbAndbankcardInfo.cardNo
                + "&isDefault=" + bindbAndbankcardInfo.isDefault
                + "&bankCode=" + bindbAndbankcardInfo.bankCode
                + "&cardId=" + bindbAndbankcardInfo.cardId
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // Everything travels in the body, so the query string is left empty.
        config.QueryParams = "";
        // The cache setting comes from the base class and is passed through unchanged.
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
            // Any exception from the String cast, from d or from the ResultViewModle constructor
            // lands in the catch.
            result = new ResultViewModle(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            // The exception's message replaces rst.Message before the reply is treated as a failed
            // request, so it may be retried or reported as Failure instead of Success.
            rst.Message = ex.getMessage();
            Error(rst);
            // Returning here keeps Success from being called without a parsed result.
            return;
        }
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Each retrying Error spends one of _count. Starting from 2, a request that keeps failing
        // makes two more getData calls before Failure is reported.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                // Thread.sleep takes milliseconds and blocks whichever thread called Error for
                // that long before the request is sent again.
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // If the sleep is interrupted or getData throws, Error is entered again. That
                // spends another retry or, once _count is zero, reports Failure.
                Error(rst);
            }
        } else if (serviceLinstener != null && !myExpired) {
            // Failure is reached only when retries are off or used up.
            serviceLinstener.Failure(rst);
        }
    }

    @Override
    protected void execute(Configitem config) {
        // The base class's execute runs first, then a task is built from the same config.
        super.execute(config);
        try {
            httptask4ule task = new httptask4ule(config);
            // Registering this object as the task's handler is what routes the task's results into
            // Start, Complete and Error.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            // A task that cannot be built is only logged here; Error is not called.
            UleLog.excaption(ex);
        }
    }

    /**
     * Plain holder of the card fields that setconfig sends; ShoppingBindBankPayService reuses it
     * for its own body.
     */
    public static class BindBanckCardInfo {
        public String userID;
        public String userName;
        public String userMobile;
        public String certType;
        public String certNo;
        public String cardNo;
        public boolean isDefault;
        public String bankCode;
        public String cardId;

        public BindBanckCardInfo(String userID, String userName, String userMobile, String certType, String certNo, String cardNo, boolean isDefault, String bankCode, String cardId) {
            this.userID = userID;
            this.userName = userName;
            this.userMobile = userMobile;
            this.certType = certType;
            this.certNo = certNo;
            this.cardNo = cardNo;
            this.isDefault = isDefault;
            this.bankCode = bankCode;
            this.cardId = cardId;
        }
    }

    /**
     * Per request the service calls Start, then Success with the parsed model or Failure once
     * retries are used up, each only while the service is not expired.
     */
    public interface BindBankCodeServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
