/*
 * Requests a UUID from the API and reports the outcome to an optional getUuidListener. execute
 * starts a runablehttptask4ule that is given this object's Handler, and Start, Complete and Error
 * each call the base class before notifying the listener. On Error the service registers
 * stateChangeHandler with ConnectionChangeReceiver, so getData runs again once the network
 * reconnects. Complete notifies the listener and then calls realse, which marks the state finished
 * and unregisters that callback.
 */
package com.norvavel.ule.api.service.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norvavel.ule.api.Configitem;
import com.norvavel.ule.api.ConstData;
import com.norvavel.ule.api.httptaskException;
import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.baseservice;
import com.norvavel.ule.api.task.android.runablehttptask4ule;
import com.norvavel.ule.post.sdk.net.ConnectionChangeReceiver;
import com.norvavel.ule.common.domain.AppInfo;
import com.norvavel.ule.common.domain.DeviceInfo;
import com.norvavel.ule.common.domain.UserInfo;
import com.norvavel.ule.common.domain.uleUUIDView;
import com.norvavel.ule.util.UleLog;

public class AsyncGetUuid extends baseservice {

	/**
	 * Kept for Error, which needs a Context to register the connectivity callback.
	 */
	private Context _context;

	public AsyncGetUuid(final Context context, String merchantCode, AppInfo appInfo, UserInfo userInfo,
                        DeviceInfo deviceInfo, String deviceToken, String apiVersion, String signCode) {
		super(ConstData.API_URL_getUuid, merchantCode, appInfo, userInfo, deviceInfo, deviceToken, apiVersion, signCode);
		_context = context;
	}

	private getUuidListener serviceListener = null;

	private Handler _hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnHttpTaskEvent(msg);
		}
	};

	/**
	 * Runs getData again each time connectivity is reported as restored; disconnection reports are
	 * ignored, and exceptions from the retry are logged rather than passed to the receiver.
	 */
	ConnectionChangeReceiver.INetStateChangeHandler stateChangeHandler = new ConnectionChangeReceiver.INetStateChangeHandler() {
		@Override
		public void OnStateChanged(boolean connected) {
			if (connected) {
				try {
					getData();
				} catch (Exception ex) {
					UleLog.excaption(ex);
				}
			}
		}
	};

	final void OnHttpTaskEvent(Message msg) {
	}

	@Override
	public void Complete(httptaskresult result) {
		super.Complete(result);
		uleUUIDView respons = (uleUUIDView)result.Response;
		if (serviceListener != null) {
			serviceListener.Success(result, respons);
		}

		// Runs after the listener so that a connectivity retry registered by an earlier Error is
		// dropped once a response arrives.
		this.realse();
	}

	@Override
	public void Error(httptaskresult result) {
		super.Error(result);
		// realse is not called here, so the callback stays registered until a later Complete
		// removes it.
		ConnectionChangeReceiver.ConnectionChangeReceiverFactory.setOnStateChangeHandler(stateChangeHandler, _context);
		if (serviceListener != null) {
			serviceListener.Failure(result);
		}
	}

	public Handler GetHttpTaskHandler() {
		return _hd;
	}

	@Override
	public void Start(httptaskresult result) {
		super.Start(result);
		if (serviceListener != null) {
			serviceListener.Start();
		}
	}

	@Override
	protected void execute(Configitem config) {
		try {
			runablehttptask4ule task = new runablehttptask4ule(
					GetHttpTaskHandler(), config);
			task.start();
		} catch (httptaskException ex) {
			UleLog.excaption(ex);
		}
	}

	@Override
	public void realse() {
		state = State.finshed;
		ConnectionChangeReceiver.ConnectionChangeReceiverFactory.removeOnStateChangeHandler(stateChangeHandler);
	}

	/**
	 * 自定义属性写在这里
	 * @param config
	 */
	@Override
	protected Configitem setconfig(Configitem config) {
		StringBuilder sb = new StringBuilder();
		// Builds the POST body from the inherited App and Device fields; the market value is
		// appended right after "Android", so a market of m1 gives name=Androidm1&baseInfo=
		// followed by the device string.
		sb.append("name=Android").append(App.android_market).append("&").append("baseInfo=")
		.append(Device.toString());
		config.PostParams = sb.toString();
		return config;
	}

	public void setgetADListener(getUuidListener listener) {
		this.serviceListener = listener;
	}

	public static abstract interface getUuidListener {
		public abstract void Success(httptaskresult result,
				uleUUIDView response);

		public abstract void Failure(httptaskresult result);

		public abstract void Start();
	}
}
