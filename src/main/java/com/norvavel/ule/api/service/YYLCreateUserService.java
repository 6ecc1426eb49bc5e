/*
 * Submits a user-creation request carrying mobile, uuid, device and market data plus a creation
 * time to the minute, and hands the parsed YYLUserViewModle to a CreateUserServiceLinstener.
 * setconfig fills the form body, and execute starts an httptask4ule that calls back into this
 * object. Complete turns the response text into the view model or routes the failure into Error.
 * Error retries while _count allows and otherwise reports Failure, and listener calls are skipped
 * with no listener or once myExpired is set.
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
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.common.domain.YYLUserViewModle;
import com.norvavel.ule.util.UleLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 创建用户
 */
public class YYLCreateUserService extends baseservice {
    /**
     * Stored as given and read only when the body is built; a null value is written as the text
     * null.
     */
    private String _mobile;
    private String _uuid;
    private String _deviceId;
    private String _deviceType;

    protected CreateUserServiceLinstener serviceLinstener;

    public YYLCreateUserService(String server, AppInfo appInfo, UserInfo userInfo, DeviceInfo deviceInfo, String clmID, String marketID,
                               String baseInfo, String uuid, String deviceId, String deviceType, String mobile) {
        super(ConstData.YYL_API_URI_CREATE_USER, server, appInfo, userInfo, deviceInfo, clmID, marketID, baseInfo);
        this._mobile = mobile;
        this._uuid = uuid;
        this._deviceId = deviceId;
        this._deviceType = deviceType;
        init();
    }

    private void init() {
        // Replaces the base cache value; setconfig copies it into the Configitem.
        cache = "0#-1#0";
    }

    public void setCreateUserServiceLinstener(CreateUserServiceLinstener serviceLinstener) {
        this.serviceLinstener = serviceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem configitem) {
        configitem.PostParams = initPostParams();
        configitem.QueryParams = initQueryParams();

        configitem.cacheParam = cache;

        return configitem;
    }

    private String getCurrentTime() {
        Date date = new Date();
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; it uses the default time zone and drops seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);

    }

    private String initPostParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("mobile=");
        sb.append(_mobile);
        sb.append("&uuid=");
        sb.append(_uuid);
        sb.append("&deviceId=");
        sb.append(_deviceId);
        sb.append("&deviceType=");
        sb.append(_deviceType);
        sb.append("&marketId=");
        // marketID and baseInfo here are the inherited fields, not the constructor argument of
        // that name, and the key is spelled marketId.
        sb.append(marketID);
        sb.append("&baseInfo=");
        sb.append(baseInfo);
        sb.append("&createTime=");
        // The time is taken when the body is built, not when the service was constructed.
        sb.append(getCurrentTime());
        return sb.toString();
    }

    private String initQueryParams() {
        StringBuilder sb = new StringBuilder();

        return sb.toString();
    }

    @Override
    public void Start(httptaskresult result) {
        super.Start(result);

        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Start(result);
        }
    }

    @Override
    public void Progress(httptaskresult result) {
        super.Progress(result);
    }

    @Override
    public void Complete(httptaskresult result) {
        super.Complete(result);

        YYLUserViewModle yyuVM = null;

        try {
            // A non-String Response or a failure in d or YYLUserViewModle ends in the catch and
            // becomes an Error call, and the return keeps Success from also firing.
            String szResult = (String) result.Response;
            d jobj = new d(szResult);
            yyuVM = new YYLUserViewModle(jobj);

        } catch (Exception e) {
            UleLog.excaption(e);
            result.Message = e.getMessage();

            Error(result);
            return;
        }

        if (serviceLinstener != null && !myExpired) {
            serviceLinstener.Success(result, yyuVM);
        }

    }

    @Override
    public void Error(httptaskresult result) {
        super.Error(result);

        // Each retry spends one from _count and sleeps _delay before getData reissues the request;
        // an exception from either is logged and nothing further happens in this call.
        if (_retryAble && _count > 0) {
            _count -= 1;

            try {
                Thread.sleep(_delay);

                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
            }
        } else {
            if (serviceLinstener != null && !myExpired) {
                serviceLinstener.Failure(result);
            }
        }
    }

    @Override
    protected void execute(Configitem configitem) {
        super.execute(configitem);
        try {
            httptask4ule t = new httptask4ule(configitem);
            // Registering this object routes the task's callbacks here; a httptaskException is
            // only logged.
            t.SetIhttptaskhandler(this);
            t.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

    public interface CreateUserServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, YYLUserViewModle yyl);

        void Failure(httptaskresult result);
    }
}
