/*
 * Loads index data for an appKey and reports it through GetIndexServiceLinstener. The constructor
 * fixes the endpoint and stores appKey. setconfig builds the POST body, and execute starts an
 * httptask4ule with this object as its handler. Complete converts the reply into IndexViewModleV4
 * and hands conversion exceptions to Error. Error retries with a delay while the inherited counter
 * allows and otherwise reports Failure. Every listener call requires _getIndexServiceLinstener to
 * be set and myExpired to be false, so it has to be registered before the request begins.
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
import com.norvavel.ule.common.domain.IndexViewModleV4;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

/**
 * Posts appKey to ConstData.API_URL_getIndex and hands the reply, read as IndexViewModleV4, to the
 * listener.
 */
public class ShoppingGetIndexService extends baseservice {
    public String appKey;
    /**
     * Null until setGetIndexServiceLinstener runs; callbacks arriving before then are discarded.
     */
    protected GetIndexServiceLinstener _getIndexServiceLinstener;

    /**
     * appKey sits between user and device in this parameter list, unlike the trailing request
     * fields of the other constructors, so callers must pass it in that position.
     */
    public ShoppingGetIndexService(String server, AppInfo app, UserInfo user, String appKey, DeviceInfo device, String clmID, String marketID, String baseInfo) {
        super(ConstData.API_URL_getIndex, server, app, user, device, clmID, marketID, baseInfo);
        this.appKey = appKey;
    }

    public void setGetIndexServiceLinstener(GetIndexServiceLinstener _getIndexServiceLinstener) {
        this._getIndexServiceLinstener = _getIndexServiceLinstener;
    }

    @Override
    protected Configitem setconfig(Configitem config) {
        // Example: appKey "k1" gives "appKey=k1&clmID=...&marketID=...&baseInfo=...". A null
        // appKey becomes the text null.
        config.PostParams = "appKey=" + appKey
                + "&clmID=" + clmID
                + "&marketID=" + marketID
                + "&baseInfo=" + baseInfo;
        // The query string is empty, so everything is posted in the body.
        config.QueryParams = "";
        config.cacheParam = cache;
        return config;
    }

    @Override
    public void Start(httptaskresult rst) {
        super.Start(rst);
        if (_getIndexServiceLinstener != null && !myExpired) {
            _getIndexServiceLinstener.Start(rst);
        }
    }

    @Override
    public void Complete(httptaskresult rst) {
        super.Complete(rst);
        IndexViewModleV4 result;
        try {
            // A non-String response fails the cast and is handled by the same catch as a
            // conversion failure.
            result = new IndexViewModleV4(new d((String) rst.Response));
        } catch (Exception ex) {
            UleLog.excaption(ex);
            // The exception text is copied into rst.Message so that Failure can report it.
            rst.Message = ex.getMessage();
            Error(rst);
            // Returning keeps Success from firing after Error has handled the result.
            return;
        }
        if (_getIndexServiceLinstener != null && !myExpired) {
            _getIndexServiceLinstener.Success(rst, result);
        }
    }

    @Override
    public void Error(httptaskresult rst) {
        super.Error(rst);
        // Each failure takes one unit of _count before it sleeps _delay milliseconds and reissues.
        // At 0, or with retry off, Failure is sent.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // A throw while waiting or reissuing re-enters Error; the counter is already
                // lower, so it ends in Failure.
                Error(rst);
            }
        } else if (_getIndexServiceLinstener != null && !myExpired) {
            _getIndexServiceLinstener.Failure(rst);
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
            // Build or start failures are logged only, and no listener callback follows.
            UleLog.excaption(ex);
        }
    }

    /**
     * Start is forwarded, then each request closes with Success carrying the IndexViewModleV4 or
     * with Failure.
     */
    public interface GetIndexServiceLinstener {
        void Start(httptaskresult result);

        void Success(httptaskresult result, IndexViewModleV4 model);

        void Failure(httptaskresult result);
    }
}
