/*
 * Posts an order id, card number, card password and flag, plus the current user's id, to the URL
 * given by the caller, and reports a BindUleCardResult. The constructor stores the four values,
 * and setconfig lays them out ahead of userID and the shared fields. The httptask4ule started in
 * execute reports back through Start, Complete and Error here. A reply that cannot be parsed
 * follows the same delayed-retry and Failure path as a failed request.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.BindUleCardResult;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts combinOrderId, cardNo, cardPwd, flag to ConstData.API_URL_uleCardBindPay and hands the
 * reply, read as BindUleCardResult, to the listener.
 */
public class ShoppingUleCardBindPayService extends baseservice {
    /**
     * These four public fields are read when setconfig builds the body, so later assignments
     * change what the next request sends.
     */
    public String combinOrderId;
    public String cardNo;
    public String cardPwd;
    public String flag;
    protected onBindUleCardResultServiceLinstener serviceLinstener;

    public ShoppingUleCardBindPayService(String apiUrl, String server, AppInfo app, UserInfo user, DeviceInfo device, String clmID, String marketID, String baseInfo, String combinOrderId, String cardNo, String cardPwd, String flag) {
        // The endpoint is whatever apiUrl the caller supplies; no ConstData constant is used here.
        super(apiUrl, server, app, user, device, clmID, marketID, baseInfo);
        this.combinOrderId = combinOrderId;
        this.cardNo = cardNo;
        this.cardPwd = cardPwd;
        this.flag = flag;
    }

    public void setOnBindUleCardResultServiceLinstener(onBindUleCardResultServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // The order is fixed: the four fields, then userID, then clmID, marketID and baseInfo. A
        // null User yields "&userID=&" while a null field yields the text "null".
        config.PostParams = "combinOrderId=" + combinOrderId
                + "&cardNo=" + cardNo
                + "&cardPwd=" + cardPwd
                + "&flag=" + flag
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
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        BindUleCardResult result;
        try {
            // Any exception from the cast or from building BindUleCardResult is handled below
            // instead of reaching the task.
            result = new BindUleCardResult(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            // Passing to Error lets a parse failure consume a retry; Success is skipped by the
            // return that follows.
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
        // While _retryAble holds and _count is above 0, each error waits _delay milliseconds and
        // calls getData. At 0, Failure goes to the listener.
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
            // A task that fails to start is only logged, so callers waiting on the listener get no
            // callback.
            UleLog.excaption(ex);
        }
    }

    public interface onBindUleCardResultServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, BindUleCardResult model);

        void Failure(httptaskresult result);
    }
}
