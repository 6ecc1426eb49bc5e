/*
 * Requests quick-pay pre-payment data for a user, an order ID and a channel from the quick-prepay
 * API URL, and passes the parsed QuickPreViewModle to a listener. The constructor stores the three
 * request fields. setconfig turns them into a form body, and execute starts an httptask4ule whose
 * callbacks land in Start, Progress, Complete and Error. When a callback fires after myExpired is
 * set, or with no listener, the listener is skipped.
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
import com.norvavel.ule.common.domain.QuickPreViewModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class ShoppingQuickPayPreService extends baseservice
{
	public String	userID;
	public String	escOrderId;
	public String	channel;

	public ShoppingQuickPayPreService(String appKey, AppInfo appinfo, UserInfo userinfo, DeviceInfo deviceinfo,
			String api_sgin, String language, String channelId, String userID, String escOrderId, String channel)
	{
		super(ConstData.API_URL_quickPrePay, appKey, appinfo, userinfo, deviceinfo, api_sgin, language, channelId);
		this.userID = userID;
		this.escOrderId = escOrderId;
		this.channel = channel;
	}

	private String initPostParams()
	{
		StringBuilder postParamsbuilder = new StringBuilder();
		// Produces userID=...&escOrderId=...&channel=... followed by the clmID, marketID and
		// baseInfo pairs. A null value appears as the text null.
		postParamsbuilder.append("userID=").append(this.userID).append("&escOrderId=").append(escOrderId)
				.append("&channel=").append(channel);

		postParamsbuilder.append("&clmID=").append(this.clmID);
		postParamsbuilder.append("&marketID=").append(this.marketID);

		postParamsbuilder.append("&baseInfo=").append(this.baseInfo);
		return postParamsbuilder.toString();
	}

	private String initQueryParams()
	{
		StringBuilder queryParamsBuilder = new StringBuilder();
		// Returns an empty string, so no query parameters are sent.
		return queryParamsBuilder.toString();
	}

	@Override
	public void Complete(httptaskresult result)
	{
		super.Complete(result);
		d data;
		QuickPreViewModle viewModle = null;
		try
		{
			// A non-String response throws on this cast, and the catch sends it to Error.
			String json = (String) result.Response;
			data = new d(json);
			viewModle = new QuickPreViewModle(data);
		}
		catch ( Exception ex )
		{

			UleLog.excaption(ex);
			// The exception text becomes the result message before Error decides between retrying
			// and reporting Failure.
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		if ((this.serviceLinstener != null) && !myExpired)
		{
			this.serviceLinstener.Success(result, viewModle);
		}
	}
	@Override
	public void Error(httptaskresult result)
	{
		super.Error(result);

		// With _count at 1, one failure triggers a single retry after _delay, and the next failure
		// reports Failure.
		if (_retryAble && _count > 0)
		{
			_count--;
			try
			{
				Thread.sleep(_delay);
				// The retry runs on the thread that delivered the error, after sleeping _delay.
				this.getData();
			}
			catch ( Exception ex )
			{
				UleLog.excaption(ex);
				// Re-entering Error after a failed sleep or getData checks the decremented count
				// again.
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
		// The base execute runs before the task is created.
		super.execute(_config);
		httptask4ule task;
		try
		{
			task = new httptask4ule(_config);
			task.SetIhttptaskhandler(this);
			task.start();
		}
		catch ( httptaskException ex )
		{
			// If the task cannot be built, the exception is logged and nothing further reaches the
			// listener.
			UleLog.excaption(ex);
		}
	}

	protected QuickPreServiceLinstener	serviceLinstener;

	public void setQuickPreServiceLinstener(QuickPreServiceLinstener serviceLinstener)
	{
		this.serviceLinstener = serviceLinstener;
	}

	@Override
	protected Configitem setconfig(Configitem _config)
	{
		_config.PostParams = initPostParams();
		_config.QueryParams = initQueryParams();
		_config.cacheParam = this.cache;
		return _config;
	}

	public interface QuickPreServiceLinstener
	{
		public void Success(httptaskresult result, QuickPreViewModle viewModle);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

	}
}
