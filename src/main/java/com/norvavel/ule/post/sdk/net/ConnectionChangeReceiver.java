/*
 * Listens for connectivity-change broadcasts, reads the active network through ConnectivityManager
 * and writes the connected flag, network type, extra info or APN into
 * sdkcontext.device.deviceInfo. Registered handlers are called only when a broadcast finds a
 * connected network. The nested factory keeps one static receiver shared by every caller. That
 * receiver is built lazily by createConnectionChangeReceiver or setOnStateChangeHandler. It must
 * exist before regConnectionChangeReceiver, which registers whatever the factory holds.
 */
package com.norvavel.ule.post.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.norvavel.ule.post.sdk.sdkcontext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络状态切换检测.
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static boolean IsFrontend = false;

	/**
	 * Keys are each handler's hashCode, boxed to Integer, and values are the handlers.
	 */
	Map _handlers = new HashMap();

	public ConnectionChangeReceiver() {
		// Leaves deviceInfo untouched; only the Context constructor seeds the connected flag.
		_handlers = new HashMap();
	}

	/**
	 * 构造函数,初始化网络连接状态.
	 * @param context
	 *            Context.
	 */
	ConnectionChangeReceiver(Context context) {
		_handlers = new HashMap();
		// Both are checked because getNetInfo dereferences deviceInfo whenever a network is
		// active.
		if (sdkcontext.device != null && sdkcontext.device.deviceInfo != null)
			sdkcontext.device.deviceInfo.setNetconnected(getNetInfo(context));
	}

	/**
	 * 检查当前联网方式为移动网时所属运营商.
	 * 
	 * @param context
	 *            Context.
	 */
	private void getCurrentUsedAPNType(Context context) {
		// Any failure, such as a null cursor making moveToFirst throw, is swallowed, so deviceInfo
		// keeps its previous APN.
		try {
			final Uri PREFERAPN_URI = Uri
					.parse("content://telephony/carriers/preferapn");
			Cursor c = context.getContentResolver().query(PREFERAPN_URI,
					new String[] { "_id", "apn", "type" }, null, null, null);

			String apn = null;

			// On an empty cursor moveToFirst leaves it after the last row, so nothing is read.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				c.getLong(0);
				apn = c.getString(1);
				c.getString(2);

				Log.i(this.toString(), "net status apn===========" + apn);
				// The raw APN is stored before the case checks, which only log. For example
				// "cmwap" uppercases to CMWAP and matches the second branch.
				sdkcontext.device.deviceInfo.setAPN(apn);
				if (apn.toUpperCase().equals("CMWNET"))
				{
					Log.i(this.toString(), "net status CMWNET===========");
				} else if (apn.toUpperCase().equals("CMWAP"))
				{
					Log.i(this.toString(), "net status CMWAP===========");
				} else if (apn.toUpperCase().equals("INTERNET")) {
					Log.i(this.toString(), "net status INTERNET===========");
				} else if (apn.toUpperCase().equals("EPC.TMOBILE.COM")) {
					Log.i(this.toString(), "net status TMOBILE===========");
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * 获取手机IP地址
	 * 
	 * @return 第一个非回环IP地址,没有时为null
	 */
	private String getLocalIpAddress() {
		// Walks every interface in enumeration order and returns the first non-loopback address,
		// which may be IPv4 or IPv6.
		try {
			for (Enumeration mEnumeration = NetworkInterface
					.getNetworkInterfaces(); mEnumeration.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) mEnumeration
						.nextElement();
				for (Enumeration enumIPAddr = intf.getInetAddresses(); enumIPAddr
						.hasMoreElements();) {
					InetAddress mInetAddress = (InetAddress) enumIPAddr
							.nextElement();
					if (!mInetAddress.isLoopbackAddress()) {
						return mInetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("ConnectionChangeReceiver", e.toString());
		}
		return null;
	}

	/**
	 * 获取网络状态.
	 * 
	 * @param context
	 *            Context
	 * @return 网络是否已连接
	 */
	private boolean getNetInfo(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null result means no network is active.
		NetworkInfo info = con.getActiveNetworkInfo();
		if (info == null) {
			// With no active network, the APN is still read when a mobile NetworkInfo exists, and
			// the method reports disconnected either way.
			NetworkInfo gmInfo = con
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (gmInfo != null)
				getCurrentUsedAPNType(context);
			return false;
		} else {
			// Stored as the decimal type constant, e.g. TYPE_WIFI (1) becomes "1".
			sdkcontext.device.deviceInfo.setNetType(info.getType() + "");
			if (!sdkcontext.device.deviceInfo.isWifiNet()) {
				// Extra info is saved only when deviceInfo does not report Wi-Fi.
				sdkcontext.device.deviceInfo.setExtranetworkinfo(info
						.getExtraInfo());
			}
			return true;
		}
	}

	/**
	 * 网络已连接时通知所有监听器.
	 * 
	 * @param isNetConnected
	 *            boolean
	 */
	private void notifyHandlers(boolean isNetConnected) {
		// A lost connection produces no callback, so handlers only ever receive true.
		if (isNetConnected) {
			Iterator iter = _handlers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				INetStateChangeHandler val = (INetStateChangeHandler) entry
						.getValue();
				val.OnStateChanged(isNetConnected);
			}
		}
	}

	final void removeOnStateChangeHandler(INetStateChangeHandler handler) {
		if (_handlers != null) {
			// Removal goes by hash, so a different handler with the same hashCode would be removed
			// instead.
			if (_handlers.containsKey(handler.hashCode()))
				_handlers.remove(handler.hashCode());
		}
	}

	/**
	 * 监听回调.
	 * 
	 * @param handler
	 *            INetStateChangeHandler.
	 */
	final void setOnStateChangeHandler(INetStateChangeHandler handler) {
		if (_handlers != null) {
			// A handler whose hashCode is already present is ignored, and the first one registered
			// stays.
			if (!_handlers.containsKey(handler.hashCode())) {
				try {
					_handlers.put(handler.hashCode(), handler);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 网络状态变化监听.
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.i(getClass().getName(), "*******CONNECTIVITY_CHANGE**********");
			// Without a device, the broadcast is ignored and no handler is told.
			if (sdkcontext.device == null) {

			} else {
				sdkcontext.device.deviceInfo.isNetconnected();
				boolean state = getNetInfo(context);

				// The flag is stored before handlers run, so handlers that read deviceInfo see the
				// new state.
				sdkcontext.device.deviceInfo.setNetconnected(state);
				notifyHandlers(state);
				// getNetInfo runs again here, querying the network afresh and rewriting
				// deviceInfo. The toast appears only while sdkcontext.isRun is set and that second
				// check finds no network.
				if (sdkcontext.isRun)
					if (!getNetInfo(context))
						sdkcontext.openToast(context, "无网络连接");
			}
		}

	}

	public interface INetStateChangeHandler {
		void OnStateChanged(boolean isNetConnected);
	}

	public static class ConnectionChangeReceiverFactory {
		private static ConnectionChangeReceiver instance = null;

		/**
		 * @param context
		 *            Context
		 * @return 单例的ConnectionChangeReceiver
		 */
		public static final ConnectionChangeReceiver createConnectionChangeReceiver(
				Context context) {
			// The context is used only on the first call; later contexts are ignored.
			if (instance == null) {
				instance = new ConnectionChangeReceiver(context);
			}
			return instance;
		}

		/**
		 * @param context
		 *            Context
		 */
		public static void regConnectionChangeReceiver(Context context) {
			IntentFilter mFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			// Registers the current instance, so create it first.
			context.registerReceiver(instance, mFilter);
		}

		/**
		 * @param handler
		 *            INetStateChangeHandler
		 */
		public static void removeOnStateChangeHandler(INetStateChangeHandler handler) {
			// Does nothing before any receiver has been created.
			if (instance != null) {
				instance.removeOnStateChangeHandler(handler);
				Log.i(ConnectionChangeReceiverFactory.class.toString(),
						"removeOnStateChangeHandler!count:"
								+ instance._handlers.size());
			}
		}

		/**
		 * @param handler
		 *            INetStateChangeHandler
		 * @param context
		 *            Context
		 */
		public static void setOnStateChangeHandler(INetStateChangeHandler handler,
				Context context) {
			// Creates the receiver if needed but does not register it for broadcasts.
			if (instance == null) {
				instance = createConnectionChangeReceiver(context);
			}

			instance.setOnStateChangeHandler(handler);

			Log.i(ConnectionChangeReceiverFactory.class.toString(),
					"setOnStateChangeHandler!count:"
							+ instance._handlers.size());
		}

		/**
		 * @param context
		 *            Context
		 */
		public static void unRegConnectionChangeReceiver(Context context) {
			// Android throws IllegalArgumentException if this receiver is not registered with that
			// context. The instance and its handlers stay in place.
			context.unregisterReceiver(instance);
		}
	}
}
