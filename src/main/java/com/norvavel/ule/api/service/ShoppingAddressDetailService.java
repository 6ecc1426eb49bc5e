/*
 * Fetches one delivery address for a user and reports it to one registered listener. The
 * constructor stores the user and address IDs, and setconfig sends them with the inherited clmID,
 * marketID and baseInfo as a POST body. execute starts an httptask4ule whose callbacks return
 * here; Complete builds an AddressViewModle for Success, and Error retries through getData while
 * the inherited counter allows before calling Failure. Listener calls are skipped when none is set
 * or myExpired is true.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AddressViewModle;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class ShoppingAddressDetailService extends baseservice {
    private String _userID; //当前登录客户ID
    private String _addressid; //地址ID

    /**
     * Only one constructor exists, so the cache value is always fixed here.
     */
    public ShoppingAddressDetailService(String taskTag, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID, String baseInfo, String userID, String addressid) {
        super(ConstData.API_URL_addressDetail, taskTag, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._userID = userID;
        this._addressid = addressid;
        this.cache="0#-1#0";
    }


    /**
     * Unlike the other services, the response is turned into an AddressViewModle; any failure
     * there sets rst.Message and goes through Error and its retries instead of Success.
     */
    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        AddressViewModle result =null;
        try {
            String json = (String) rst.Response;
            d data = new d(json);
            result=new AddressViewModle(data);
        } catch (Exception ex) {
            UleLog.excaption(ex);
            rst.Message = ex.getMessage();
            Error(rst);
            return;
        }
        if (serviceLinstener!= null&&!myExpired) {
            serviceLinstener.Success(rst,result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Each retry spends one count and blocks the calling thread for _delay; with _count at 1
        // there is one more attempt before Failure.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // An interrupted sleep or a throwing getData loops back into Error with the same
                // result.
                Error(rst);
            }
        } else {
            if (serviceLinstener != null && !myExpired) {
                serviceLinstener.Failure(rst);
            }
        }
    }

    @Override
    public void Progress(httptaskresult rst) {
        super.Progress(rst);
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(rst);
        }
    }

    /**
     * Any httptaskException is only logged, so no listener callback follows.
     */
    @Override
    protected void execute(Configitem config) {
        super.execute(config);
        try {
            httptask4ule task = new httptask4ule(config);
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException ex) {
            UleLog.excaption(ex);
        }
    }

    protected AddressDetailServiceLinstener serviceLinstener;

    public void setAddressDetailServiceLinstener(AddressDetailServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    /**
     * userID and addressid come first, then the three inherited values, joined by "&" and appended
     * as they are.
     */
    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("userID=").append(_userID)
                .append("&addressid=").append(_addressid)
                .append("&clmID=").append(this.clmID)
                .append("&marketID=").append(this.marketID)
                .append("&baseInfo=").append(this.baseInfo);
        return sb.toString();
    }

    private String initQueryParams() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        config.PostParams = initPostParams();
        config.QueryParams = initQueryParams();

        config.cacheParam=this.cache;
        return config;
    }

    /**
     * Success carries the address model rather than a ResultViewModle, so listeners are not
     * interchangeable with the other services'.
     */
    public interface AddressDetailServiceLinstener {

        void Start(httptaskresult rst);

        void Success(httptaskresult rst, AddressViewModle result);

        void Failure(httptaskresult rst);
    }
}
