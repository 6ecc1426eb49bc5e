/*
 * Sends a request for the operation code the caller supplies, posting the channel, market and
 * base-info values, and hands the reply to a registered listener as an AdviceProjectViewModle.
 * setconfig fills the Configitem's post, query and cache fields. execute starts an httptask4ule
 * with this object as its handler, so the task's events come back through Start, Progress,
 * Complete and Error. A reply that cannot be parsed goes to Error, so it uses the same retries as
 * a failed request.
 */
package com.norvavel.ule.api.service;

import a.b.a.d;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.task.httptask4ule;
import com.norvavel.ule.common.domain.AdviceProjectViewModle;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class ShoppingGetSuggestProjectService extends baseservice {
	/**
	 * When this is null, events reach only the base class and no caller is told.
	 */
	protected GetSuggestProjectServiceLinstener serviceLinstener;

	public ShoppingGetSuggestProjectService(String operationCode, String clmID, AppInfo appInfo, UserInfo userInfo,
                                            DeviceInfo deviceInfo, String marketID, String baseInfo, String cache) {
		super(operationCode, clmID, appInfo, userInfo, deviceInfo, marketID,
                baseInfo, cache);
	}

	/**
	 * For clmID A, marketID M and baseInfo B the body is clmID=A&marketID=M&baseInfo=B; a null
	 * value is appended as the text null.
	 */
	private String initPostParams() {
		StringBuilder params = new StringBuilder();
        params.append("clmID=").append(super.clmID).append("&marketID=")
                .append(super.marketID).append("&baseInfo=").append(super.baseInfo);
		return params.toString();
	}

	private String initQueryParams() {
		return "";
	}

	/**
	 * @see
	 *            baseservice#Complete(com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	public void Complete(httptaskresult result) {
        // The base class sees the result before parsing, so its handling runs even when the reply
        // proves unusable.
        super.Complete(result);
		AdviceProjectViewModle _AdviceProjectViewModle = null;
		try {
			// The cast expects a String; any other response type throws and takes the Error path
			// below.
			String jsonString = (String) result.Response;
            a.b.a.d json = new d(jsonString);
            _AdviceProjectViewModle = new AdviceProjectViewModle(json);
		} catch (Exception e) {
			UleLog.excaption(e);
			result.Message = e.getMessage();
            // Parse failures reuse Error, so result.Message is replaced by the exception message
            // and a retry may follow; the return keeps Success from firing with a null model.
            Error(result);
            return;
		}
		if (serviceLinstener != null) {
			serviceLinstener.Success(result, _AdviceProjectViewModle);
		}
	}
	/**
	 * @see
	 *            baseservice#Error(com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	public void Error(httptaskresult result) {
		super.Error(result);
        // Each retry uses one unit of _count, so with _count at 2 getData is called again at most
        // twice before Failure is reported.
        if (_retryAble && _count > 0) {
            _count--;
            try {
                // Pauses the current thread for _delay milliseconds before requesting again.
                Thread.sleep(_delay);
                getData();
            } catch (Exception e) {
                UleLog.excaption(e);
                // A throw here sends the same result back through Error, which uses up another
                // attempt.
                Error(result);
            }
        } else {
            if (serviceLinstener != null) {
                serviceLinstener.Failure(result);
            }
        }
	}

	/**
	 * @see
	 *            baseservice#Progress(com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	public void Progress(httptaskresult result) {
		super.Progress(result);
	}

	/**
	 * @see
	 *            baseservice#Start(com.norvavel.ule.api.httptaskresult)
	 */
	@Override
	public void Start(httptaskresult result) {
        super.Start(result);
		if (serviceLinstener != null) {
			serviceLinstener.Start(result);
		}
	}

	public interface GetSuggestProjectServiceLinstener {
		public void Start(httptaskresult result);

		/**
		 * 响应成功
		 * @param result
		 * @param _AdviceProjectViewModle
		 */
		public void Success(httptaskresult result, AdviceProjectViewModle _AdviceProjectViewModle);

		/**
		 * 请求错误
		 * @param result
		 */
		public void Failure(httptaskresult result);
	}

    @Override
    protected void execute(Configitem _configitem) {
        super.execute(_configitem);
        try {
            httptask4ule task = new httptask4ule(_configitem);
            // Registers this object so the task's events arrive at the overrides above.
            task.SetIhttptaskhandler(this);
            task.start();
        } catch (httptaskException e) {
            UleLog.excaption(e);
        }
    }

	public void setGetSuggestProjectServiceLinstener(GetSuggestProjectServiceLinstener _getVersionServiceLinstener) {
		this.serviceLinstener = _getVersionServiceLinstener;
	}

    @Override
    protected Configitem setconfig(Configitem _configitem) {
        // All three fields are overwritten, so a reused Configitem carries only this service's
        // values.
        _configitem.PostParams = initPostParams();
        _configitem.QueryParams = initQueryParams();
        _configitem.cacheParam = cache;
        return _configitem;
    }
}
