/*
 * Sends a bank-card payment request: the card fields plus a separate card_no are posted to the pay
 * endpoint through an httptask4ule task that reports back to this object. Start, Complete and
 * Error run the base class's handling first and then reach the listener only while myExpired is
 * false. A reply that cannot be parsed into a ResultViewModle is turned into an Error. Error
 * retries through getData while _retryAble holds and _count is above zero, and reports Failure
 * after that.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingBindBankCodeService.BindBanckCardInfo;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.ResultViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts card_no and the fields of bankinfo to ConstData.API_URL_bindBankPay and hands the reply,
 * read as ResultViewModle, to the listener.
 */
public class ShoppingBindBankPayService extends baseservice {
    /**
     * Shares the card holder type with the bind-code service; setconfig dereferences it, so it
     * must be non-null when the request is built.
     */
    public BindBanckCardInfo bankinfo;
    /**
     * Sent first as card_no, apart from the record's own cardNo, which is sent as well.
     */
    public String card_no;
    protected BindBankPayServiceLinstener serviceLinstener;

    public ShoppingBindBankPayService(String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, BindBanckCardInfo bankinfo, String card_no) {
        super(ConstData.API_URL_bindBankPay, server, app, user, device, clmID, marketID, baseInfo);
        this.bankinfo = bankinfo;
        this.card_no = card_no;
    }

    public void setBindBankPayServiceLinstener(BindBankPayServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Same order as the bind-code body with card_no in front. Each value is inserted as its
        // string form, so null shows as the text null.
        config.PostParams = "card_no=" + card_no
                + "&userID=" + bankinfo.userID
                + "&userName=" + bankinfo.userName
                + "&userMobile=" + bankinfo.userMobile
                + "&certType=" + bankinfo.certType
                + "&certNo=" + bankinfo.certNo
                + "&cardNo=" + bankinfo.cardNo
                + "&isDefault=" + bankinfo.isDefault
                + "&bankCode=" + bankinfo.bankCode
                + "&cardId=" + bankinfo.cardId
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
        ResultViewModle result;
        try {
            // The cast, d and the constructor all throw into the catch, which turns a bad reply
            // into an Error carrying the exception's message.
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
        // Each retry spends one of _count and waits _delay milliseconds. If the sleep or getData
        // throws, Error runs again and spends the next retry.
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
            // Without this handler registration, the task's results would not come back to this
            // object's callbacks.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    /**
     * Start, then either Success with the parsed model or Failure once retries run out.
     */
    public interface BindBankPayServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, ResultViewModle model);

        void Failure(httptaskresult result);
    }
}
