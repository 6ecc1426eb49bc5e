/*
 * Registers an account by mobile number. The details are carried in a MobileRegisterInfo, sent as
 * a form body to the register API URL, and the parsed UserViewModle is passed to a listener. The
 * constructor keeps the info object and sets the cache. setconfig reads all nine info fields into
 * the body when the request is configured, and execute starts an httptask4ule that calls back into
 * this object. Complete turns a bad response into an error, and Error retries after _delay while
 * _count is positive before reporting Failure. No listener call is made once myExpired is set or
 * when no listener is registered.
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
import com.norvavel.ule.common.domain.UserViewModle;
import com.norvavel.ule.util.UleLog;

public class ShoppingRegisterByMobileService extends baseservice
{
	public ShoppingRegisterByMobileService(String server, AppInfo appinfo, UserInfo userinfo, DeviceInfo deviceinfo,
			String clmID, String marketID, String baseInfo, MobileRegisterInfo registerInfo)
	{
		// The eight arguments go to the base constructor in the same order they are received.
		super(ConstData.API_URL_REGISTER, server, appinfo, userinfo, deviceinfo, clmID, marketID, baseInfo);
		// The info is stored by reference and read only when setconfig builds the body. A null
		// here throws a NullPointerException at that point.
		this._registerInfo = registerInfo;
		// setconfig copies this value into the config's cacheParam.
		this.cache = "0#-1#0";

	}

	@Override
	public void Complete(httptaskresult result)
	{
		super.Complete(result);
		d data;
		UserViewModle viewModle = null;
		try
		{
			String json = (String) result.Response;
			// A non-String response or a failure while building the model is caught below.
			data = new d(json);
			viewModle = new UserViewModle(data);
		}
		catch ( Exception ex )
		{

			UleLog.excaption(ex);
			// The exception message replaces the result message before Error runs.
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

		// With _count at 3, up to three re-sends happen before Failure is reported.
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
				// A failure in sleep or getData re-enters Error, which checks the reduced count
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
		super.execute(_config);
		httptask4ule task;
		try
		{
			// This object becomes the task's handler, so the task's events come back to Complete,
			// Error, Progress and Start.
			task = new httptask4ule(_config);
			task.SetIhttptaskhandler(this);
			task.start();
		}
		catch ( httptaskException ex )
		{
			// A failed task creation is logged only, and the listener hears nothing from this
			// path.
			UleLog.excaption(ex);
		}
	}

	protected RegisterByMobileServiceLinstener	serviceLinstener;

	public void setRegisterByMobileServiceLinstener(RegisterByMobileServiceLinstener serviceLinstener)
	{
		this.serviceLinstener = serviceLinstener;
	}

	private MobileRegisterInfo	_registerInfo;

	private String initPostParams()
	{
		StringBuilder postParamsbuilder = new StringBuilder();
		// Builds mobileNumber, userPasswd, confirmPasswd, mobileValidateCode, userName, gender,
		// userNameEn, groupId and userFlag as key=value pairs in that order. Values are appended
		// unescaped, and a null field becomes the text null.
		postParamsbuilder.append("mobileNumber=").append(this._registerInfo.mobileNumber).append("&userPasswd=")
				.append(this._registerInfo.userPasswd).append("&confirmPasswd=").append(this._registerInfo.confirmPasswd)
				.append("&mobileValidateCode=").append(this._registerInfo.mobileValidateCode).append("&userName=")
				.append(this._registerInfo.userName).append("&gender=").append(this._registerInfo.gender)
				.append("&userNameEn=").append(this._registerInfo.userNameEn).append("&groupId=")
				.append(this._registerInfo.groupId).append("&userFlag=").append(this._registerInfo.userFlag);

		postParamsbuilder.append("&clmID=").append(this.clmID);
		postParamsbuilder.append("&marketID=").append(this.marketID);

		postParamsbuilder.append("&baseInfo=").append(this.baseInfo);
		return postParamsbuilder.toString();
	}

	private String initQueryParams()
	{
		StringBuilder queryParamsBuilder = new StringBuilder();

		// Always empty, so nothing is sent in the query string.
		return queryParamsBuilder.toString();
	}

	@Override
	protected Configitem setconfig(Configitem _config)
	{
		// The body is rebuilt on each configuration, so changes made to the stored info before the
		// request is configured are included.
		_config.PostParams = this.initPostParams();
		_config.QueryParams = this.initQueryParams();
		_config.cacheParam = this.cache;
		return _config;
	}

	/**
	 * A holder for the registration form fields. The fields are package-private and start as empty
	 * strings.
	 */
	public static class MobileRegisterInfo
	{

		String	mobileNumber		= "";
		String	userPasswd			= "";
		String	confirmPasswd		= "";
		String	mobileValidateCode	= "";
		String	userName			= "";
		String	gender				= "";
		String	userNameEn			= "";
		String	groupId				= "";
		String	userFlag			= "";

		public MobileRegisterInfo(String mobileNumber2, String userPasswd2, String confirmPasswd2,
				String mobileValidateCode2, String userName2, String gender2, String userNameEn2, String groupId2, String userFlag2)
		{
			// Each argument overwrites its field's empty-string default, including with null when
			// null is passed.
			this.mobileNumber = mobileNumber2;
			this.userPasswd = userPasswd2;
			this.confirmPasswd = confirmPasswd2;
			this.mobileValidateCode = mobileValidateCode2;
			this.userName = userName2;
			this.gender = gender2;
			this.userNameEn = userNameEn2;
			this.groupId = groupId2;
			this.userFlag = userFlag2;
		}
	}

	/**
	 * Success carries the parsed user model. Failure receives the result after retries are
	 * exhausted or when retrying is disabled, and Start forwards the task's start event.
	 */
	public interface RegisterByMobileServiceLinstener
	{
		public void Success(httptaskresult result, UserViewModle viewModle);

		public void Failure(httptaskresult result);

		public void Start(httptaskresult result);

	}

}
