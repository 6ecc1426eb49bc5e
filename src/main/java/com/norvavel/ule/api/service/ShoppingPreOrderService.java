/*
 * Sends a pre-order request carrying a phone number, item info and user ID to the pre-order API
 * URL, and hands the parsed reply to a registered listener. The constructor stores the request
 * fields and a cache setting. setconfig then builds the form body from those fields plus the
 * inherited clmID, marketID and baseInfo. execute starts an httptask4ule with this object as its
 * handler, and the task calls back Start, Progress, Complete and Error. Complete turns the
 * response into a PreOrederModle, while Error retries until the count runs out and then reports
 * Failure.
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
import com.norvavel.ule.common.domain.PreOrederModle;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.util.UleLog;

public class ShoppingPreOrderService extends baseservice
{
	public String	phoneNumber;
	public String	itemInfo;
	public String	userID;

	public ShoppingPreOrderService(String appKey, AppInfo appinfo, UserInfo userinfo, DeviceInfo deviceinfo,
			String api_sgin, String language, String channelId, String phoneNumber, String itemInfo, String userID)
	{
		super(ConstData.API_URL_preOrder, appKey, appinfo, userinfo, deviceinfo, api_sgin, language, channelId);
		this.phoneNumber = phoneNumber;
		this.itemInfo = itemInfo;
		this.userID = userID;
		// setconfig copies this value into the request config as cacheParam.
		this.cache = "0#-1#0";
	}

	private String initPostParams()
	{
		StringBuilder postParamsbuilder = new StringBuilder();
		// Produces an ampersand-joined key=value body with values appended as they are, so a null
		// field becomes the text null. For example, 123, X and 7 give
		// phoneNumber=123&itemInfo=X&userID=7, followed by the clmID, marketID and baseInfo pairs.
		postParamsbuilder.append("phoneNumber=").append(this.phoneNumber).append("&itemInfo=").append(itemInfo)
				.append("&userID=").append(this.userID);

		postParamsbuilder.append("&clmID=").append(this.clmID);
		postParamsbuilder.append("&marketID=").append(this.marketID);

		postParamsbuilder.append("&baseInfo=").append(this.baseInfo);
		return postParamsbuilder.toString();
	}

	private String initQueryParams()
	{
		StringBuilder queryParamsBuilder = new StringBuilder();

		// Always returns an empty string, so the request carries no query parameters.
		return queryParamsBuilder.toString();
	}

	@Override
	public void Complete(httptaskresult result)
	{
		super.Complete(result);
		d data;
		PreOrederModle viewModle = null;
		try
		{
			// A response that is not a String makes this cast throw, and the catch handles that
			// the same way as a model-building failure.
			String json = (String) result.Response;
			data = new d(json);
			viewModle = new PreOrederModle(data);
		}
		catch ( Exception ex )
		{

			UleLog.excaption(ex);
			// The exception text replaces the result message before Error chooses between retrying
			// and reporting Failure.
			result.Message = ex.getMessage();
			this.Error(result);
			return;
		}

		// Listener calls are skipped when no listener is set or when myExpired is true.
		if ((this.serviceLinstener != null) && !myExpired)
		{
			this.serviceLinstener.Success(result, viewModle);
		}
	}

	@Override
	public void Error(httptaskresult result)
	{
		super.Error(result);

		// Each pass spends one retry. With _count at 2, two more getData calls are made before a
		// third failure reaches Failure.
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
				// A failure in sleep or getData re-enters Error, which checks the count again, so
				// the number of attempts stays bounded by _count.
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

	protected PreOrderServiceLinstener	serviceLinstener;

	public void setPreOrderServiceLinstener(PreOrderServiceLinstener serviceLinstener)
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

	@Override
	protected void execute(Configitem _config)
	{
		super.execute(_config);
		httptask4ule task;
		try
		{
			// The task reports back through this object's Start, Progress, Complete and Error.
			task = new httptask4ule(_config);
			task.SetIhttptaskhandler(this);
			task.start();
		}
		catch ( httptaskException ex )
		{
			// If the task cannot be created, the exception is only logged and no listener callback
			// follows from here.
			UleLog.excaption(ex);
		}
	}

	public interface PreOrderServiceLinstener
	{
		public void Success(httptaskresult result, PreOrederModle viewModle);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

	}
}
