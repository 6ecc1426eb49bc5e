package com.valvivik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.SynchronousQueue;

/**
 * The MSEC client for a specific URL or server.
 *
 * Please initialize the SDK first before calling other methods.
 *
 */

public final class MSecClient {
	public static Reporter collector;
	public static String appName = "";
	public static Context appContext;
	
	public static long apkModified;
	public static long markerModified;	
	public static String dataDir;
	public static boolean localHtmlProtected;
	public static boolean protectBodyEnabled;	
	public static boolean dataCollectionPending;
	public static boolean detectionEnabled;
	/**
	 * -1 means unknown until the first battery broadcast arrives.
	 */
	public static int batteryStatus = -1;
	public static int plugType = -1;
	public static int batteryLevel;
	
	/**
	 * The main MSEC flag.
	 */
	public static final int MSEC_FLAG_NATIVE = 0x00;
	/**
	 * Use WebView.
	 */
	public static final int MSEC_FLAG_WEBVIEW = 0x01;	
	/**
	 * Indicate the input data in encrypted format.
	 */
	public static final int MSEC_FLAG_ENCRYPTED = 0x02;
	/**
	 * Use local web view.
	 */
	public static final int MSEC_FLAG_LOCAL_WEBVIEW = 0x08;	
	/**
	 * Use cordova plugin.
	 */
	public static final int MSEC_FLAG_CORDOVA_PLUGIN = 0x10;	
	/**
	 * Use URL.
	 */
	public static final int MSEC_FLAG_URL = 0x20;
	/**
	 * The data collection switch.
	 */
	public static final int MSEC_FLAG_DATA_COLL = 0x80;
	
	/**
	 * Use WebView to load HTML.
	 */
	public static final int MSEC_USE_NET_LIB_WEB_VIEW  = 0x01;
	/**
	 * Use URL.openConnecton.
	 */
	public static final int MSEC_USE_NET_LIB_URL_OPEN_CONNECTION = 0x02;
	/**
	 * Use Ok-HTTP3.
	 */
	public static final int MSEC_USE_NET_LIB_OK_HTTP3 = 0x04;
	/**
	 * Use Async-HTTP-Client.
	 */
	public static final int MSEC_USE_NET_LIB_ASYNC_HTTP_CLIENT = 0x08;	
	/**
	 * Use Default-HTTP-Client.
	 */
	public static final int MSEC_USE_NET_LIB_DEFAULT_HTTP_CLIENT = 0x10;
	/**
	 * Use react Native.
	 */
	public static final int MSEC_USE_NET_LIB_REACT_NATIVE = 0x20;
	/**
	 * Use MS.
	 */
	public static final int MSEC_USE_NET_LIB_MS = 0x40;	
	/**
	 * Use Android-Async.
	 */
	public static final int MSEC_USE_NET_LIB_ANDROID_ASYNC = 0x80;
	/**
	 * Use DCloud Ok-HTTP3.
	 */
	public static final int MSEC_USE_NET_LIB_DCLOUD_OK_HTTP3 = 0x100;
	
	/**
	 * Use All lib.
	 */
	public static final int MSEC_USE_NET_LIB_ALL = 0xffff;			
	
	public int nativeHandle;
	public String url;

	static {
		System.loadLibrary("msec");
	}
	
	public final native int _9fc78f0f0bd19e4481d45ca0b0c7e48a6(String url);
	public final native String _e882b87344c377c31b7efe479dac6e859(String url);
	public final native byte[] _3310eb135270c2aeb7e29aca2fe3c0ba2(int h, String reqid, byte[] data);
	public final native byte[] _68e90e3f17647093608bc4084b414c6e1(int h, String reqid, byte[] data);
	public final native byte[] _f86fc09e13a72976c1fee3513acbe9ba3(int h, String reqid, byte[] data);
	public final native byte[] _cfe2880c75077b6638bb4b91814d827c4(int h, String reqid, byte[] data);
	public final native String _9b88a8a73939f2725a0dcd057b5cb8ae7(int h, int flags, String reqid);
	public final native int _f289d96079dffea2ef8a62212bd200278(int h, String header, String reqid);	
	public static native byte[] _610b39a6b97230ffbbe7d24fe32c2e7223(byte[] data);
	public static native byte[] _af57bbec1e46b81d435b5673c9c7283b16(byte[] data);
	public static native boolean _795ffe60b493648e0931c30ba940095822(String reqid);
	public static native void _c33c762c1acd6831bc4592bb8a61c16f26(String extraKeys, String extraExts);
	public static native Object _a38cda3741cc08903dd20ac6e976895428(Context context, Class x509TrustManager) throws Throwable;
	
	public static native void _2b532bce9b0f3cfac8fcf825f2fba38e27(boolean pending);	
	
	public static native boolean _a9cb0e657be2d0ac0bd18dc61775d5a00();
	public static native boolean _86fad1c36d370bfc284a075357c3779f20(String url);	
	public static native boolean _8ec9ed38394c77012bac7a877ebab1cd24(byte[] data);	
	
	public static native boolean _d861f75b60732684692c2b5ba3ac138d5();
	public static native String _13bd39e6c8df511a270cf8051568c39f15();	
	
	public static native String _8e63c2165f24a5c0fe43dd126268e34c18();
	public static native String _4a5f74b84047f2c3c82cf2d26e39f87119();
	public static native String _3a43753fb44eaf9b7e8dfceb9448440914();
	public static native String _c6cfa8bf1292d1862e7a8a24b14977ea12(String key, int mask);
	public static native String _4c01977680581dd3598db6de13fdf59f17();
	public static native void _23aec48adb1d8fcc463b57d824b3e32f25(Object str);
	public static native String _ad01d37335f3fff56a1db95b9b86b63910();
	
	public static native String _0db17201a66665ee9056101fa919cfdf21(String token);	
	public static native String _464f1024dbe8579685f9dbd5389f3a2c13(String value);	
	
	public static native int _b10569f61fe81e59a73bc94ebb8cf3ef11(String prod, String prodV);
		
	public static String authToken;
	public static String headerKey;
	public static boolean isDecodedNonEmpty(String str) {
		// Null returns false without calling the native method.
		if (str == null) {
			return false;
		} else {
			return !"".equals(_464f1024dbe8579685f9dbd5389f3a2c13(str));
		}
	}
	
	public static String getVersion() {
		return _8e63c2165f24a5c0fe43dd126268e34c18();
	}
	
	public static String getSdkName() {
		return _4a5f74b84047f2c3c82cf2d26e39f87119();
	}

	public static void log(Object str) {
		_23aec48adb1d8fcc463b57d824b3e32f25(str);
	}
		
	public static String getDataDir(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
			// The returned path always ends in '/'. Any failure returns null.
			return info.dataDir + '/';
		} catch (Exception e) {
		}
		return null;
	}
	
	// Records the APK's modification time and creates (or reads) a marker file in the data directory
	public static void initMarkerFile(Context context, String dataDir) {
		FileOutputStream stream = null;
		try {
			PackageManager manager = context.getPackageManager();
			// Reads the package name from appContext, so initializedContext must have run first.
			ApplicationInfo info = manager.getApplicationInfo(appContext.getPackageName(), 0);
			// Relies on dataDir ending in '/', as getDataDir returns it.
			String filePath = dataDir + ".035ed2";
			File file = new File(info.sourceDir);
			apkModified = file.lastModified();
			file = new File(filePath);
			// An existing marker keeps its first creation time. Only a missing marker is written
			// anew, which sets markerModified to now.
			if (file.exists()) {
			    markerModified = file.lastModified();
			    return;
			}
			stream = new FileOutputStream(filePath);
			stream.write("-".getBytes());
			stream.flush();
			file = new File(filePath);
			markerModified = file.lastModified();
		} catch (Exception e) {
		}
		finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {	
				}
		}
	}

	public static void addBatteryInfo(StringBuilder stringBuilder, String cat) {
		// Tell us the battery charge status
		stringBuilder.append(batteryStatus + cat);

		// When not charging, the plug type is left blank but its separator is still written, so
		// there are always three fields. Example with cat ",": "2,1,80," while charging, or
		// "4,,80," when not charging.
		if(batteryStatus != BatteryManager.BATTERY_STATUS_NOT_CHARGING) stringBuilder.append(plugType + cat);
		else stringBuilder.append(cat);

		// Tell us the battery life level
		stringBuilder.append(batteryLevel + cat);
	}
	
	public static MSecClient getClient(String url) {
		return new MSecClient(url);
	}
	
	/**
	 * Replace the header key parameter of the URL with a fresh token.
	 * 
	 * @param url - the URL
	 * 
	 * @return url with header key/value.
	 */
	public static String getUrlWithToken(String url) {
		MSecClient client = MSecClient.getClient(url);
		String headerKey = client.getHeaderKey();
		if (headerKey != null && !"".equals(headerKey)) {
			String prevKeyValue = Uri.parse(url).getQueryParameter(headerKey);
			if (prevKeyValue != null) {
				int beg = url.indexOf(headerKey + '='); 
				String prevKV = headerKey + '=' + prevKeyValue;				
				String previousParam = url.charAt(beg - 1) + prevKV;
				if (url.charAt(beg - 1) == '?' && url.length() > beg + prevKV.length()  && url.charAt(beg + prevKV.length()) == '&') {
					previousParam = prevKV + url.charAt(beg + prevKV.length());
				}
				// String.replace removes every occurrence of the piece, not just the one found at
				// beg.
				url = url.replace(previousParam, "");
				// The client is rebuilt so that its native handle and url come from the stripped
				// URL. The fresh token is therefore never computed over the old one.
				client = MSecClient.getClient(url);
			}
			String tokenString = client.getRequestHeader(MSEC_FLAG_URL);
			// A null or empty token leaves the URL as it was after the old parameter was removed.
			if (tokenString != null && !"".equals(tokenString)) {
				String sep = "?";
				if (url.contains("?")) {
					sep = "&";
				}
				int pos = url.indexOf("#");
				if (pos == -1) {
					url = url + sep + headerKey + '=' + tokenString;
				}
				else {
					url = (new StringBuilder(url)).insert(pos, sep + headerKey + '=' + tokenString).toString();
				}
			}
		}
		return url;
	}
	
	/**
	 * Initialize the SDK, all the functions will be triggered automatically, 
	 * with data collection pending until startEnvDetection is called.
	 * 
	 * You can call the initialize(Context) or initSDK(Context) only once, 
	 * otherwise your request will be ignored.
	 * 
	 * @param context - application context.
	 * @param isLocal - whether to hook WebView as well.
	 */
	public static void initSDK(Context context, boolean isLocal) {
		Telemetry.record(Telemetry.INIT_SDK);
		// With isLocal the mask is 0xffff; without it, the WebView bit is cleared, giving 0xfffe.
		int opts = isLocal ? MSEC_USE_NET_LIB_ALL : MSEC_USE_NET_LIB_ALL & ~MSEC_USE_NET_LIB_WEB_VIEW;
		// Pending must be set before initializeAllInOneStep, because initializedProp passes
		// dataCollectionPending on to Detector.start.
		MSecClient.initializeWithDataCollectionPending(null, null);
		MSecClient.initializeAllInOneStep(context, null, opts);	
	}
	
	/**
	 * Initialize the SDK without hooking WebView.
	 * 
	 * You can call the initialize(Context) or initSDK(Context) only once, 
	 * otherwise your request will be ignored.
	 * 
	 * @param context - application context.
	 */	
	public static void initSDK(Context context) {
		initSDK(context, false);
	}
	
	public static boolean getProcessLock(Context context, String lockFile) {
		try {
			// getDataDir already ends in '/', so the file name is appended directly.
			String dataDir = getDataDir(context) + lockFile;
			File lockFileObj = new File(dataDir);
			MSecClient.lockStream = new FileOutputStream(lockFileObj);
			try {
				// tryLock returns null when another program holds the lock. Any exception also
				// ends in false.
				if (MSecClient.lockStream.getChannel().tryLock() != null) {
					return true;
				}
			}
			catch (FileNotFoundException fnfe) {
			}
			catch (IOException ioe) {
			}
		}
		catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * The stream stays referenced here because the lock lasts only while its channel is open.
	 */
	public static FileOutputStream lockStream;
	
	public static void getAppName(Context context) {
		try {
			appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Mark the data collection as pending; it starts once startEnvDetection is called.
	 * 
	 * @param context - application context.
	 */
	public static synchronized void initializeWithDataCollectionPending(Context context, String ignored) {
		// Neither parameter is read, so this can run before any context exists.
		dataCollectionPending = true;
		MSecClient._2b532bce9b0f3cfac8fcf825f2fba38e27(true);
	}
	
	public static int connectWebView(WebView webView, WebViewClient client) throws IllegalArgumentException {
        if (appContext == null) throw new RuntimeException("MSec: Uninitialized");
		if (webView == null) {
			Telemetry.record(Telemetry.WEBVIEW_NULL);
			return -1;
		}		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Helper(), "Z8XHJJY");
		if (webView.getSettings().getJavaScriptEnabled()) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		Telemetry.record(Telemetry.CONNECT_WEBVIEW);
		return 0;
	}
	
	/**
	 * Connect to WebView, you need to call it in your onCreate(android.os.Bundle).
	 * 
	 * @param webView - the WebView instance to be connected.
	 */
	public static int connectWebView(WebView webView) throws IllegalArgumentException {		
		return connectWebView(webView, null);
	}

	public static Object createMPassCoreHttpManager(Context context, Class x509TrustManager) throws Throwable {
		return _a38cda3741cc08903dd20ac6e976895428(context, x509TrustManager);
	}
	
	/**
	 * Initialize the SDK.
	 *  
	 * You can call the initialize(Context) or initSDK(Context) only once, 
	 * otherwise your request will be ignored.
	 * 
	 * @param context - application context.
	 */
	public static void initialize(Context context) {
		initialize(context, null);
	}

	public static boolean initializedContext(Context context) {
		synchronized (MSecClient.class) {
			boolean result = false;
			if (appContext == null) {
				appContext = context.getApplicationContext();
				result = true;
			}
			return result;			
		}				
	}
	
	public static void initializedProp(String authToken) {
		if (appContext == null) {
			Telemetry.record(Telemetry.CONTEXT_NULL);
			throw new IllegalArgumentException("MSec: context is null!");
		}
		dataDir = getDataDir(appContext);
		
		initMarkerFile(appContext, dataDir);
		
		getAppName(appContext);
		
		MSecClient._a9cb0e657be2d0ac0bd18dc61775d5a00();		
		collector = new Reporter(appContext, dataDir);
		
		// Only the process that wins the file lock sends pending reports, so several processes of
		// the app do not send the same data.
		if (getProcessLock(appContext, ".tmplock")) {
			collector.sendPending();
		}
		
		// A null token leaves any previously stored authToken unchanged.
		if (authToken != null) {
			MSecClient.authToken = Detector.prepareToken(authToken);
		}
		
		detectionEnabled = MSecClient._d861f75b60732684692c2b5ba3ac138d5();
		
		if (detectionEnabled) {
			Detector.start(appContext, authToken, dataCollectionPending);
		}
	}
	/**
	 * Initialize the SDK and install the hooks selected by the flags.
	 * 
	 * You can call the initialize(Context) or initSDK(Context) only once, 
	 * otherwise your request will be ignored.
	 * 
	 * @param context - application context.
	 * @param authToken - auth token.
	 * @param flags - combination of the MSEC_USE_NET_LIB_* flags.
	 */	
	public static synchronized void initializeAllInOneStep(final Context context, String authToken, final int flags) {
		if (context == null) {
			Telemetry.record(Telemetry.CONTEXT_NULL);
			throw new IllegalArgumentException("MSec: context is null!");
		}
		// Only the first caller gets true and sets appContext under the class lock. Every later
		// initialize or initSDK call returns here and does nothing.
		if (!initializedContext(context)) {
			return;
		}
		// The WebView hook is installed on its own thread while initializedProp runs on this one.
		// take() below waits for the hand-off, so the other hooks are installed only after the
		// WebView step has finished.
		final SynchronousQueue<Integer> queue = new SynchronousQueue<Integer>();
		new Thread(new Runnable() {
			@Override
			public void run() {
			    try {
				    if ((flags & MSEC_USE_NET_LIB_WEB_VIEW) != 0) {
						WebViewHook.install(context);														
					}
			    } catch (Exception e) {
				} finally {
					try {
						// put() sits in finally so take() is always released, even when the
						// install throws. Without it, initialization would block forever.
						queue.put(0);
					} catch (Exception e) {
					}
				}
			}
		}).start();
		
		initializedProp(authToken);	
		
		try {		
			queue.take();
		} catch (Exception e) {
		}
					
		if ((flags & MSEC_USE_NET_LIB_URL_OPEN_CONNECTION) != 0) {
			UrlConnectionHook.install();
		}
		
		if ((flags & MSEC_USE_NET_LIB_REACT_NATIVE) != 0) {
			ReactNativeHook.install();
		}
			
		if ((flags & MSEC_USE_NET_LIB_MS) != 0) {	
			MsHook.install(appContext);
		}
		
    	if ((flags & MSEC_USE_NET_LIB_DEFAULT_HTTP_CLIENT) != 0) {
    		try {
                // The class lookup checks that the library is present. If it is absent,
                // ClassNotFoundException lands in the catch, the hook is skipped and only the
                // telemetry is recorded.
                Class.forName("org.apache.http.client.HttpClient");
      			ApacheHttpClientHook.install(context);
            } catch (Exception e) {
            	Telemetry.recordCall(Telemetry.NO_APACHE_HTTP_CLIENT);
            }
		}

    	if ((flags & MSEC_USE_NET_LIB_OK_HTTP3) != 0) {
    		try {
                Class.forName("okhttp3.EventListener");
      			OkHttp3Hook.install(context);
            } catch (Exception e) {
            	Telemetry.recordCall(Telemetry.NO_OK_HTTP3);
            }	
    	}
    	
    	if ((flags & MSEC_USE_NET_LIB_DCLOUD_OK_HTTP3) != 0) {
    		try {
                Class.forName("dc.squareup.okhttp3.EventListener");
      			DCloudOkHttp3Hook.install(context);
            } catch (Exception e) {
            	Telemetry.recordCall(Telemetry.NO_DCLOUD_OK_HTTP3);
            }	
    	}

    	if ((flags & MSEC_USE_NET_LIB_ASYNC_HTTP_CLIENT) != 0) {
    		try {
                Class.forName("cz.msebera.android.httpclient.message.BasicLineFormatter");
      			AsyncHttpClientHook.install();
            } catch (Exception e) {
            	Telemetry.recordCall(Telemetry.NO_ASYNC_HTTP_CLIENT);
            }	
    	}	
 
        if ((flags & MSEC_USE_NET_LIB_ANDROID_ASYNC) != 0) {
    		try {
                Class.forName("com.koushikdutta.async.http.AsyncHttpClientMiddleware");
      			AndroidAsyncHook.install();
            } catch (Exception e) {
            	Telemetry.recordCall(Telemetry.NO_ANDROID_ASYNC);
            }	
    	}	    	
	} 	
	
	public static synchronized void initialize(Context context, String authToken) {
		if (context == null) {
			Telemetry.record(Telemetry.CONTEXT_NULL);
			throw new IllegalArgumentException("MSec: context is null!");
		}
		if (!initializedContext(context)) {
			return;
		}
		initializedProp(authToken);
	}

	public static boolean getLocalHtmlProtected() {
		return MSecClient.localHtmlProtected;
	}
	
	/**
	 * Turn on the protection of local web pages.
	 * 
	 */
	public static void protectLocalHtml() {
		Telemetry.record(Telemetry.PROTECT_LOCAL_HTML);
		// The flag is set before the hook is installed. appContext must already be set.
		MSecClient.localHtmlProtected = true;
		WebViewHook.install(appContext);
	}
	
	/**
	 * Protect the HTML string.
	 * 
	 * @param data - the html string.
	 * @return - the HTML string which has been protected.
	 */
	public static byte[] protectHtmlData(byte[] data) {
		// A null input returns null without a native call.
		return data != null ? _610b39a6b97230ffbbe7d24fe32c2e7223(data) : null;
	}

	/**
	 * Turn on the protection of request and response bodies.
	 */
	public static void protectBody() {
		Telemetry.record(Telemetry.PROTECT_BODY);
		protectBodyEnabled = true;
	}
	
	public static boolean isProtectBody() {
		return MSecClient.protectBodyEnabled;
	}
	
	/**
	 * add some keys and extensions that you want to protect.
	 * 
	 * @param extraParams - the extra params should be protected.
	 * @param extraExt - the extra extensions should be protected.
	 */	
	public static void protectKN(String extraParams, String extraExt) {
		MSecClient._c33c762c1acd6831bc4592bb8a61c16f26(extraParams, extraExt);
	}

	/**
	 * Protect with no extra keys or extensions.
	 */	
	public static void protectKN() {
        protectKN("", "");
	}
    
    /**
     * Get the decoded authentication token.
     * 
     * @return the token, or null if no token was set.
     */
	public static String getAuthenticateToken() {
		Telemetry.recordCall(Telemetry.GET_AUTHENTICATE_TOKEN);
        // An empty stored token is treated the same as no token.
        if (authToken == null || authToken.equals("")) {
        	return null;
        }
        return MSecClient._0db17201a66665ee9056101fa919cfdf21(authToken);
	}

	/**
	 * Set the detection server.
	 * 
	 * @param mserver - the server, a URL string. 
	 * 
	 */
	public static void setDetectionServer(String mserver) {
		Detector.reportUrl(mserver, false);
	}
	
    /**
     * Start the environment detection.
     */
	public static synchronized void startEnvDetection() {
		startDataCollection();
	}
	
	public static synchronized void startDataCollection() {
		if (appContext == null) {
			Telemetry.record(Telemetry.CONTEXT_NULL);
			throw new IllegalArgumentException("MSec: context is null!");
		}
		// Proceeds only once, and only after initializeWithDataCollectionPending. Otherwise the
		// call returns without effect.
		if (!dataCollectionPending) {
			return;
		}
		Telemetry.record(Telemetry.START_DATA_COLLECTION);
		dataCollectionPending = false;
		MSecClient._2b532bce9b0f3cfac8fcf825f2fba38e27(false);
		
		// The detection flag is read again here because it may differ from the value read at
		// initialization.
		detectionEnabled = MSecClient._d861f75b60732684692c2b5ba3ac138d5();
		
		if(detectionEnabled) {
		    Detector.resumeCollection();
		}
	}			

    /**
     * Add user identifier.
     * 
     * @param userId
     */
	public static void setUserId(String userId) {
        if (appContext == null) throw new RuntimeException("MSec: Uninitialized");
		Detector.setUserId(userId);
	}
	
	public static class BatteryReceiver extends BroadcastReceiver {
		public BatteryReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(android.content.Intent.ACTION_BATTERY_CHANGED)) {
					// Calculate what percentage of battery life we have left
					batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
						
					// Work out what kind of charging system we're using (or not)
					plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

					// Any plug value other than AC, USB or wireless becomes -1, the same "unknown"
					// value the field starts with.
					if (plugType != BatteryManager.BATTERY_PLUGGED_AC && plugType != BatteryManager.BATTERY_PLUGGED_USB && plugType != BatteryManager.BATTERY_PLUGGED_WIRELESS) plugType = -1;

					// Get charging status
					batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					// Any status outside the four listed, including BATTERY_STATUS_UNKNOWN,
					// becomes -1.
					if (batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING && batteryStatus != BatteryManager.BATTERY_STATUS_DISCHARGING && batteryStatus != BatteryManager.BATTERY_STATUS_NOT_CHARGING && batteryStatus != BatteryManager.BATTERY_STATUS_FULL) batteryStatus = -1;
				}
			} catch (Throwable e) {
			}
		}
	}
	
	public static void startCollectBattery(Context context) {
		BroadcastReceiver batteryReceiver = new BatteryReceiver();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
		// registering.
		context.registerReceiver(batteryReceiver, batteryFilter);
	}

	public static void updateCollectionConfig(int behivoir) {
		CollectionConfig.update(behivoir);
	}

	/**
	 * Whether enabled the MSec log.
	 * 
	 * @param log - true to enable the detailed log.
	 */
	public static void logDetail(boolean log) {
		Telemetry.record(Telemetry.LOG_DETAIL);
		Telemetry.logDetail = log;
	}
	
	public static boolean isLogDetail() {
		return Telemetry.logDetail;
	}
	
	/**
	 * Save the crash file path, caller's stack.
	 *  
	 * Note: initialize(Context) should be called before this function.
	 * 
	 * @param crashFile - the crash file path.	 
	 * @param crash - the call stack.
	 */
	public static void saveCrash(String crashFile, String crash) {
		Reporter reporter = collector;
		// Does nothing until initialization has created the collector.
		if (reporter != null) {
			reporter.report("segment fault", "dumpFile=" + crashFile + "\ncall stack:\n" + collector.formatStack(crash), crashFile);
		}
	}
	
	public static boolean isSpecialFile(byte[] data) {
		return MSecClient._8ec9ed38394c77012bac7a877ebab1cd24(data);
		
	}
	
	public static void abab(String url) {
		if (detectionEnabled) {
			Detector.reportUrl(url, false);
		}
	}
	
	public MSecClient(String url) {
        // Throws until initialization has set appContext. getClient and getUrlWithToken inherit
        // this precondition.
        if (appContext == null) throw new RuntimeException("MSec: Uninitialized");
		try {
			if (url != null) { 
				new URL(url);
			} else {
                Telemetry.record(Telemetry.INVALID_URL);
				url = "";
            }
		} catch (MalformedURLException e) {
            Telemetry.record(Telemetry.INVALID_URL);
            url = "";
		}
		// A null or malformed URL is replaced by "" before the native calls. this.url holds the
		// value returned by the native call, not the argument.
		nativeHandle = _9fc78f0f0bd19e4481d45ca0b0c7e48a6(this.url = _e882b87344c377c31b7efe479dac6e859(url));
	}	
	
	/**
	 * Verify the client.
	 * 
	 * @return true if the URL of this client is valid, otherwise false.
	 */
	public boolean isValid() {
		return _795ffe60b493648e0931c30ba940095822(url);
	}
	
	/**
     * Decrypt the input data.
     * 
     * @param data - the input data.
     * @return the plain text.
     */
	public byte[] decryptData(byte[] data) {
		return _3310eb135270c2aeb7e29aca2fe3c0ba2(nativeHandle, url, data);
	}
	
    /**
     * Encrypt the input data.
     * 
     * @param data - the plain text.
     * @return the encrypted data.
     */
	public byte[] encryptData(byte[] data) {
		return _68e90e3f17647093608bc4084b414c6e1(nativeHandle, url, data);
	}	

	/**
	 * Wrap the InputStream into TSInputStream, so that the response data is decrypted.
	 * 
	 * @param is - input stream.
	 * @return - the decrypting stream.
	 */
	public InputStream decryptResponseBody(InputStream is) {
		return new TSInputStream(is, this);	
	}

	/**
	 * Decrypt data after fetching.
	 * 
	 * @param body - input data.
	 * @return - plain text.
	 */
	public byte[] decryptResponseBody(byte[] body) {
         Telemetry.recordCall(Telemetry.DECRYPT_RESPONSE_BODY);
         return _cfe2880c75077b6638bb4b91814d827c4(nativeHandle, url, body);	
	}

    /**
     * Wrap the OutputStream into TSOutputStream, all the data located to the stream should be encrypted.
     * 
     * @param os - the output stream.
     * @return a safe stream, all the data will be encrypted.
     */
	public OutputStream encryptRequestBody(OutputStream os) {
		return new TSOutputStream(os, this);
	}
	
	/**
	 * Encrypt request body.
	 * 
	 * @param body  body
	 * @return encrypted body
	 */
	public byte[] encryptRequestBody(byte[] body) {
		Telemetry.recordCall(Telemetry.ENCRYPT_REQUEST_BODY);
        return _f86fc09e13a72976c1fee3513acbe9ba3(nativeHandle, url, body);
	}

	/**
     * Get the HTTP header key.
     * 
     * @return the header key.
     */
	public String getHeaderKey() {
        Telemetry.recordCall(Telemetry.GET_HEADER_KEY);
        // The key is fetched once and cached in a static field shared by all clients.
        if (headerKey == null) {
        	headerKey = _4c01977680581dd3598db6de13fdf59f17();
        }
		return headerKey;
	}	
	
	/**
	 * Get the request header.
	 * 
	 * @return - the request header.
	 */
	public String getRequestHeader() {
		return getRequestHeader(MSEC_FLAG_NATIVE);
	}
	
    /**
     * Get the request header for this client's URL.
     * @param flags - integer tag
     * @return header String
     */
	public String getRequestHeader(int flags) {
         Telemetry.recordCall(Telemetry.GET_REQUEST_HEADER);
		 return _9b88a8a73939f2725a0dcd057b5cb8ae7(nativeHandle, flags, this.url);
	}
	
	/**
	 * Parse and store the HTTP header from response.
	 * 
	 * @param header - HTTP header
	 * @return 0 for success, otherwise the native error code
	 */
	public int onResponseHeader(String header) {
         Telemetry.recordCall(Telemetry.ON_RESPONSE_HEADER);
         // A null header is treated as an empty one.
         if (header == null) header = "";
         if ("".equals(header)) Telemetry.recordCall(Telemetry.EMPTY_RESPONSE_HEADER);
		 int ret = _f289d96079dffea2ef8a62212bd200278(nativeHandle, header, url);
         // On a native error the code is returned at once, and nothing is reported or stored.
         if (ret != 0)
             return ret;        
         
         // Only a non-empty header is reported, and only while detection is enabled.
         if (detectionEnabled && !"".equals(header))
		     Detector.reportUrl(url, true);
         
         // The server URL is set only once, by the first non-empty response header, while it is
         // still empty.
         if ("".equals(Reporter.getServerUrl()) && !"".equals(header)) {
        	 Reporter.setServerUrl(url);
         }
         
         return ret;
	}
	
	/**
	 * Verify whether the URL is a trusted server.
	 * 
	 * @param url - URL or domain
	 * @return - true or false
	 */
	public static boolean isTrustedUrl(String url) {
		return MSecClient._86fad1c36d370bfc284a075357c3779f20(url);
	}
}
