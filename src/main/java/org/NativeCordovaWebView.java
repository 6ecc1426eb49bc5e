/*
 * Wraps a Cordova-based WebView as a native widget. creatUi builds the engine from the preferences
 * and plugins parsed from the config, and render then applies the widget's background, url,
 * loadData, value and scale properties. Every load path records trustedUrl before loading. The
 * "Emp" JavaScript interface evaluates scripts in the activity's engine only while the current
 * page is on the same site as that recorded address. A download listener class asks the user,
 * resolves a file name from the server and downloads on a background thread, reporting progress
 * through EventManager callbacks keyed by the model id.
 */
package org;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class NativeCordovaWebView extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private WebView nativeView = null;
	/**
	 * Address of the last content this widget loaded itself; isTrustedPage compares the current
	 * page against it.
	 */
	private String trustedUrl = null;

	public NativeCordovaWebView(BaseActivity context) {
		super(context);

	}

	// 创建UI
	@Override
	public void creatUi() {

		// The parsed config supplies both the engine preferences and the plugin list, and init
		// receives the same preferences object that built the engine.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(this.context);
		CordovaPreferences preferences = parser.getPreferences();

		CordovaWebViewImpl cordovaWebViewImpl = new CordovaWebViewImpl(
				CordovaWebViewImpl.createEngine(context, preferences));
		nativeView = cordovaWebViewImpl.getWebView();
		ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();

		CordovaInterfaceImpl cordovaInterfaceImpl = new CordovaInterfaceImpl(
				context);
		cordovaWebViewImpl.init(cordovaInterfaceImpl, pluginEntries,
				preferences);

		// Publishes this widget's Cordova interface on the activity, and a second creatUi
		// overwrites it.
		this.context.cordova = cordovaInterfaceImpl;

		this.setNativeWidget(nativeView);

		// Page scripts reach JavascriptHandler under the name "Emp"; such calls arrive off the UI
		// thread, which is why the handler posts to the view.
		nativeView.addJavascriptInterface(new JavascriptHandler(), "Emp");
	}

	/**
	 * Opens a connection to find the server's file name: the Content-Disposition text after
	 * "filename=" up to the first ';', or else the path of the final URL. For "attachment;
	 * filename="a.pdf"; x=1" it returns "a.pdf" with the quotes kept, and the caller strips them.
	 * Null or empty input returns null. An exception is only printed, and the name found so far is
	 * returned.
	 */
	private String getReallyFileName(String fileUrl) {
		String filename = "";
		if (fileUrl != null && fileUrl.length() >= 1) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Reading the response code completes the request, so getURL then reflects any
				// redirect.
				conn.getResponseCode();
				URL reurl = conn.getURL();
				filename = conn.getHeaderField("Content-Disposition");
				if (filename != null && filename.contains("filename=")) {
					// 9 is the length of "filename=".
					filename = filename.substring(filename.indexOf("filename=") + 9);
					if (filename.indexOf(';') >= 0) {
						filename = filename.substring(0, filename.indexOf(';'));
					}
				} else {
					filename = null;
				}
				if (filename == null || filename.length() < 1) {
					filename = reurl.getPath();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return filename;
		} else {
			return null;
		}
	}

	/**
	 * Copies the WebView's cookies for httpUrl into the CookieStore kept for that URL, as one
	 * BasicClientCookie per name=value pair, with the page host as the domain. Pairs that do not
	 * split into exactly two parts, such as "a=b=c" or a bare flag, are skipped.
	 */
	private void dealCookie(String httpUrl) {
		CookieStore cookieStore = CookieStoreManager.getCookieStore(httpUrl);

		String cookies = CookieManager.getInstance().getCookie(httpUrl);
		Log.i("cookie", "webview加载完成后同步 cookie:" + cookies);

		if (cookies == null) {
			return;
		}
		URL pageUrl = null;

		try {
			pageUrl = new URL(httpUrl);
			String domain = pageUrl.getHost();

			String path = "";

			String _cookies[] = cookies.split(";");

			for (int i = 0; i < _cookies.length; i++) {
				String kv[] = _cookies[i].split("=");

				if (kv.length != 2)
					continue;

				BasicClientCookie clientCookie = new BasicClientCookie(kv[0],
						kv[1]);
				clientCookie.setDomain(domain);

				path = new URL(httpUrl).getPath();

				if (path != null) {
					if (path.indexOf("/") != -1) {
						path = path.substring(0, path.indexOf("/"));
					} else {
						path = "";
					}
				}

				clientCookie.setPath("/" + path);

				cookieStore.addCookie(clientCookie);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用WebViewClient类的目的是让webview自身就可以响应各种事件，外部web浏览器不会被打开。
	 *
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loads every link inside this same view instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A certificate error always cancels the load instead of proceeding.
			handler.cancel();
		}
	}

	/**
	 * webview的下载监听类
	 * 当下载开始后会自动弹出框提示用户，获取文件名，并且启动子线程去下载文件，回调下载进度，下载完成后打开文件。
	 *
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(final String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			new AlertDialog.Builder(context)
					.setTitle("正在准备下载并打开文件")
					.setMessage("确定吗？")
					.setPositiveButton("是",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();

									// The file-name lookup opens a network connection, so it and
									// the download run off the UI thread, and the toast shows
									// while that thread works.
									new Thread(new Runnable() {
										@Override
										public void run() {
											String fileName = getReallyFileName(url);

											// Keeps only the last path segment and strips quotes
											// and semicolons, so "\"a.pdf\"" becomes a.pdf and
											// "/files/b.zip" becomes b.zip.
											final String saveName = fileName.substring(fileName.lastIndexOf("/") + 1).replace("\"", "").replace(";", "");

											final String path = ResourceManager.getDownLoadDir() + saveName;

											// Event names are getModelId() plus "onSuccess",
											// "onFailure" or "loading", which keeps each widget's
											// download events apart.
											DownFile downFile = new DownFile(context, url, path, new DownFileProcess() {
												@Override
												public void onSuccess(File file) {
													EventManager.callBack(context, getModelId() + "onSuccess",
															EventManager.getArgs(file.getName()));
													// The saved path reaches openFile wrapped as
													// {file:{filename:path}}.
													JSONObject fileJson = JSONObject
															.parseObject("{file:{filename:'"
																	+ path + "'}}");
													BaseCapacityBridge baseCapacityBridge = new BaseCapacityBridge(context);
													baseCapacityBridge.openFile(fileJson);
												}

												@Override
												public void onFailure(int code, String message) {
													EventManager.callBack(context, getModelId() + "onFailure",
															message, code);
												}

												@Override
												public void loading(int loadsize, int total) {
													Log4j.debug("正在下载："
															+ loadsize
															+ " " + total);
													EventManager.callBack(context, getModelId() + "loading",
															loadsize,
															total);
												}
											});
											downFile.start();
										}
									}).start();
									Toast.makeText(context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton("否", null).show();
		}
	}

	private void setScaleEnable(String scaleEnable) {
		if (Tools.isStrEmpty(scaleEnable)) {
			return;
		} else {
			// Empty input leaves zoom controls unchanged; any value other than "true", in any
			// letter case, turns them off.
			boolean enable = Boolean.parseBoolean(scaleEnable);
			
			nativeView.getSettings().setBuiltInZoomControls(enable);
		}

	}
	@Override
	public void render() {
		super.render();

		// url, loadData and value may each start a load, and later loads replace earlier ones, so
		// the last non-empty one of these decides the page shown.
		setBackgroundImage(this.getProperty("backgroundImage"));
		setUrl(this.getProperty("url"));
		this.setLoadData(this.getProperty("loadData"));
		this.setValue(this.getProperty("value"));

		setScaleEnable(this.getProperty("enableScale"));

	}

	public void setUrl(String url) {
		if (Tools.isStrEmpty(url)) {
			return;
		}

		// Addresses starting with "http" or "/" are resolved against the remote source; anything
		// else, such as "index.html", is treated as a local resource path.
		if (url.startsWith("http") || url.startsWith("/")) {
			this.setHttpUrl(ResourceManager.getRemoteSrc(url));
		} else {
			String src = ResourceManager.getResourcePathFromSrcForWebview(url);

			// The "file:" prefix is removed so the plain path can be tested on disk.
			if (!FileUtil.isFileExist(src.replace("file:", ""))) {
				// 取asset路径
				src = ResourceManager.convertWebviewHtmlToAssetPath(src);
			}

			this.setLocalUrl(src);
		}
	}

	@Override
	public void setBackgroundImage(String imageSrc) {
		if (Tools.isStrEmpty(imageSrc)) {
			return;
		}
		this.setProperty("backgroundImage", imageSrc);
		// Colour 0 is fully transparent, so only the drawable is visible.
		nativeView.setBackgroundColor(0);
		nativeView.setBackgroundDrawable(ImageUtil
				.bitmap2Drawable(ImageUtil.getBitmapFromSrc(imageSrc)));
	}

	/**
	 * 设置网络URL,需加http
	 *
	 * @param url 网络地址
	 */
	public void setHttpUrl(String url) {
		if (url != null) {

			// Cookies stored for the URL are pushed into the WebView before loading, so the first
			// request carries them.
			ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(url), url);

			trustedUrl = url;
			nativeView.loadUrl(url);

			this.setProperty("httpUrl", url);
		}
	}

	public void execute(String js) {
		// Runs the script in the current page through a javascript: URL and returns nothing.
		nativeView.loadUrl("javascript:" + js);
	}

	/**
	 * 设置本地路径地址
	 *
	 * @param url
	 *            本地路径地址
	 */
	public void setLocalUrl(String url) {

		if (url != null) {
			trustedUrl = url;
			nativeView.loadUrl(url);
			this.setProperty("localUrl", url);
		}
	}

	public void setLoadData(String htmlCode) {
		if (htmlCode == null || "".equals(htmlCode)) {
			return;
		}

		// Inline HTML has no address of its own, so "data:" is recorded as the trusted site.
		trustedUrl = "data:";
		nativeView.loadData(htmlCode, "text/html; charset=UTF-8", null);
		nativeView.reload();
	}

	public void stop() {
		nativeView.stopLoading();
	}

	public void refresh() {
		nativeView.reload();
	}

	public void goBack() {
		this.nativeView.goBack();
	}

	public void goForward() {
		this.nativeView.goForward();
	}

	@Override
	public void setValue(String value) {
		if (value == null) {
			return;
		} else if (value.startsWith("http")) {// http 请求
			this.setHttpUrl(value);
		} else {
			this.setLoadData(value);
		}
		super.setValue(value);
	}
	@Override
	public String getValue() {
		// Always null, so the loaded content is never read back through this widget.
		return null;
	}

	public class JavascriptHandler {
		@JavascriptInterface
		public void execute(final String js) {
			final BaseActivity ac = NativeCordovaWebView.this.context;
			nativeView.post(new Runnable() {
				@Override
				public void run() {
					// The check runs on the UI thread at execution time, because the page may have
					// changed since the script call and WebView state is read on that thread.
					if (!isTrustedPage()) {
						return;
					}
					(ac instanceof BaseActivity ? ac.getJavascriptEngine() : null).evaluate(js);
				}
			});
		}
	}

	/**
	 * True only when the view exists and Tools.isSameSite treats trustedUrl and the current
	 * address as one site.
	 */
	private boolean isTrustedPage() {
		return nativeView != null && Tools.isSameSite(trustedUrl, nativeView.getUrl());
	}

}
