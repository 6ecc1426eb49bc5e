/*
 * Asks the prize-coupon API URL to grant a coupon of a given type to a user, and reports the
 * resulting ResultViewModle to a listener. The constructor stores the user ID, the coupon type and
 * a cache setting. setconfig builds the form body and execute starts an httptask4ule with this
 * object as its handler. Complete turns a bad response into an error, and Error retries while the
 * counter allows before reporting Failure.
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

public class ShoppingReceivePrizeCouponService extends baseservice
{

	private String	_userID;
	private String	_couponType;

	public ShoppingReceivePrizeCouponService(String appKey, AppInfo appinfo, UserInfo userinfo, DeviceInfo deviceinfo,
			String api_sgin, String language, String channelId, String userID, String couponType)
	{
		super(ConstData.API_URL_RECEIVEPRIZECOUPON, appKey, appinfo, userinfo, deviceinfo, api_sgin, language, channelId);
		_userID = userID;
		_couponType = couponType;

		// setconfig passes this string on as the config's cacheParam.
		this.cache = "0#-1#0";
	}

	private String initPostParams()
	{
		StringBuilder postParamsbuilder = new StringBuilder();
		// Produces userID=...&couponType=... followed by clmID, marketID and baseInfo, with values
		// appended as they are.
		postParamsbuilder.append("userID=").append(_userID).append("&couponType=").append(_couponType);

		postParamsbuilder.append("&clmID=").append(this.clmID);
		postParamsbuilder.append("&marketID=").append(this.marketID);

		postParamsbuilder.append("&baseInfo=").append(this.baseInfo);
		return postParamsbuilder.toString();
	}

	private String initQueryParams()
	{
		StringBuilder queryParamsBuilder = new StringBuilder();

		// Always empty, so the request has no query parameters.
		return queryParamsBuilder.toString();
	}

	@Override
	public void Complete(httptaskresult result)
	{
		super.Complete(result);
		d data;
		ResultViewModle viewModle = null;
		try
		{
			// If this cast or the model construction throws, the catch below sends the result to
			// Error.
			String json = (String) result.Response;
			data = new d(json);
			viewModle = new ResultViewModle(data);
		}
		catch ( Exception ex )
		{

			UleLog.excaption(ex);
			// The parse error message replaces the result message that Failure will see.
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
		// Each retry decrements _count before sleeping _delay and calling getData again.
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
				// On this path the exception is only logged, so a failure in sleep or getData ends
				// handling without calling Error again or the listener's Failure.
				UleLog.excaption(ex);
			}
		}
		else
		{
			// Reached when retrying is disabled or no retries remain.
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
			// The task is wired to this object so that its callbacks reach the methods above.
			task = new httptask4ule(_config);
			task.SetIhttptaskhandler(this);
			task.start();
		}
		catch ( httptaskException ex )
		{
			// A failure to create the task is logged only, with no Failure callback.
			UleLog.excaption(ex);
		}
	}

	protected ReceivePrizeCouponListener	serviceLinstener;

	public void setReceivePrizeCouponListener(ReceivePrizeCouponListener serviceLinstener)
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

	public interface ReceivePrizeCouponListener
	{
		public void Success(httptaskresult result, ResultViewModle viewModle);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

	}
}
