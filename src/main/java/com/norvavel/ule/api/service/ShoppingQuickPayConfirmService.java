/*
 * Sends a quick-pay confirmation carrying a serial number and user ID to the quick-confirm API
 * URL, and reports the result to a listener as a ResultViewModle. setconfig builds the form body,
 * and execute starts an httptask4ule that calls back into this object. A parse failure in Complete
 * is routed into Error. Error then retries after _delay while _count is above zero, and reports
 * Failure once retries run out.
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

public class ShoppingQuickPayConfirmService extends baseservice
{
	// 流水号
	public String	serialNoReq;
	public String	userID;

	public ShoppingQuickPayConfirmService(String appKey, AppInfo appinfo, UserInfo userinfo, DeviceInfo deviceinfo,
			String api_sgin, String language, String channelId, String serialNoReq, String userID)
	{
		// Unlike the other request services here, this constructor leaves cache unchanged, so
		// setconfig sends whatever value the base holds.
		super(ConstData.API_URL_quickConfirmPay, appKey, appinfo, userinfo, deviceinfo, api_sgin, language, channelId);
		this.serialNoReq = serialNoReq;
		this.userID = userID;
	}

	@Override
	public void Complete(httptaskresult result)
	{
		super.Complete(result);
		d data;
		ResultViewModle viewModle = null;
		try
		{
			String json = (String) result.Response;
			// Any exception while building the model, including a non-String response, is caught
			// below and turned into an error.
			data = new d(json);
			viewModle = new ResultViewModle(data);
		}
		catch ( Exception ex )
		{

			UleLog.excaption(ex);
			// The exception message overwrites result.Message so the listener's Failure sees why
			// parsing failed.
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		// No callback happens without a listener or once myExpired is set.
		if ((this.serviceLinstener != null) && !myExpired)
		{
			this.serviceLinstener.Success(result, viewModle);
		}
	}
	@Override
	public void Error(httptaskresult result)
	{
		super.Error(result);

		// Retries happen only when retrying is enabled and the counter is positive. The counter is
		// decremented first, so a failing retry cannot loop forever.
		if (_retryAble && _count > 0)
		{
			_count--;
			try
			{
				Thread.sleep(_delay);
				this.getData();
			}
			catch ( Exception ex )
			{
				UleLog.excaption(ex);
				// The recursive call re-checks the remaining count, so a failure in sleep or
				// getData spends a retry or ends in Failure.
				this.Error(result);
			}
		}
		else
		{
			if ((this.serviceLinstener != null) && !myExpired)
			{
				this.serviceLinstener.Failure(result);
			}
		}
	}
	@Override
	public void Progress(httptaskresult result)
	{
		super.Progress(result);
	}
	@Override
	public void Start(httptaskresult result)
	{
		super.Start(result);
		if ((this.serviceLinstener != null) && !myExpired)
		{
			this.serviceLinstener.Start(result);
		}
	}

	@Override
	protected void execute(Configitem _config)
	{
		super.execute(_config);
		httptask4ule task;
		try
		{
			// The same object serves as the task handler, which routes the task's lifecycle events
			// to the methods above.
			task = new httptask4ule(_config);
			task.SetIhttptaskhandler(this);
			task.start();
		}
		catch ( httptaskException ex )
		{
			// A failure to create the task is logged only, and no callback to the listener comes
			// from this path.
			UleLog.excaption(ex);
		}
	}

	protected QuickPayConfirmServiceLinstener	serviceLinstener;

	public void setQuickPayConfirmServiceLinstener(QuickPayConfirmServiceLinstener serviceLinstener)
	{
		this.serviceLinstener = serviceLinstener;
	}

	protected String initPostParams()
	{
		StringBuilder postParamsbuilder = new StringBuilder();
		// Produces serialNoReq=...&userID=... followed by clmID, marketID and baseInfo, with
		// values appended unescaped.
		postParamsbuilder.append("serialNoReq=").append(this.serialNoReq);
		postParamsbuilder.append("&userID=").append(this.userID);
		postParamsbuilder.append("&clmID=").append(this.clmID);
		postParamsbuilder.append("&marketID=").append(this.marketID);

		postParamsbuilder.append("&baseInfo=").append(this.baseInfo);
		return postParamsbuilder.toString();
	}

	private String initQueryParams()
	{
		StringBuilder queryParamsBuilder = new StringBuilder();

		// Always empty, so the request carries no query parameters.
		return queryParamsBuilder.toString();
	}

	@Override
	protected Configitem setconfig(Configitem _config)
	{
		_config.PostParams = initPostParams();
		_config.QueryParams = initQueryParams();
		_config.cacheParam = this.cache;
		return _config;
	}

	public interface QuickPayConfirmServiceLinstener
	{
		public void Success(httptaskresult result, ResultViewModle viewModle);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

	}

}
