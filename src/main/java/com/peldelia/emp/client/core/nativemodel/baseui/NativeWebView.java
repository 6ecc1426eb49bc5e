/*
 * Wraps an Android WebView as a widget model: creatUi builds the view and wires its clients, and
 * render then reads widget properties to load a remote URL, a local page or inline HTML. Every
 * load through setHttpUrl, setLocalUrl or setLoadData records trustedUrl. The "Emp" JavaScript
 * bridge checks trustedUrl against the current page before it runs a script. Cookies from
 * CookieStoreManager are copied into the WebView before remote loads and after each page finishes.
 * Page, progress, error and download events go back to the host through EventManager as the model
 * id followed by an event name.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;

public class NativeWebView extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String MEDIA = "media";
    //声明webview实例
    private WebView nativeView = null;
    /**
     * Origin of the last page loaded through a setter ("data:" for inline HTML); isTrustedPage
     * compares it with the current URL before bridge scripts run.
     */
    private String trustedUrl = null;
    private RelativeLayout relativeLayout = null;
    /**
     * Host for fullscreen video; it exists only when the media property is set, otherwise it stays
     * null and custom views are refused.
     */
    private FrameLayout frameLayout = null;

    /**
     * The fullscreen view now shown, or null; at most one is shown at a time.
     */
    private View mCustomView = null;

    /**
     * Scheme plus host of the last http(s) navigation, sent as the Referer for the payment host in
     * shouldOverrideUrlLoading; it is null until the first such navigation.
     */
    private String lastUrlDomain = null;

    public NativeWebView(BaseActivity context) {
        super(context);
    }

    @Override
    public void creatUi() {
        // With no media property the bare WebView is the widget; otherwise it sits in a
        // RelativeLayout above a hidden FrameLayout, which later holds fullscreen video.
        nativeView = new WebView(context);
        if (TextUtils.isEmpty(getProperty(MEDIA))) {
            setNativeWidget(nativeView);
        } else {
            relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(lp);
            frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(fl);
            frameLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lpWebView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            nativeView.setLayoutParams(lpWebView);
            relativeLayout.addView(frameLayout);
            // The WebView is added after the FrameLayout, so it draws on top until
            // onShowCustomView calls bringToFront on the frame.
            relativeLayout.addView(nativeView);
            setNativeWidget(relativeLayout);
        }

        // Settings are applied to nativeView in both layouts, because the wrapper layouts only
        // hold it.
        WebSettings webSettings = nativeView.getSettings();
        //允许访问文件数据
        webSettings.setAllowFileAccess(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //音视频播放不需要用户手势触发
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否加载图片资源
        webSettings.setLoadsImagesAutomatically(true);
        //是否允许定位
        webSettings.setGeolocationEnabled(true);
        //水平不显示
        nativeView.setHorizontalScrollBarEnabled(false);
        //垂直不显示
        nativeView.setVerticalScrollBarEnabled(false);

        // A minimum of 1 lets pages use very small font sizes instead of the WebView raising them
        // to its default minimum.
        webSettings.setMinimumFontSize(1);
        webSettings.setMinimumLogicalFontSize(1);
        //android 5.0以上默认不支持Mixed Content 定义WebView支持与http混合使用
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, which newer
            // Android blocks by default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置下载监听
        nativeView.setDownloadListener(new NativeWebView.MyWebViewDownLoadListener());
        //下面为webview与js实现交互的代码
        nativeView.addJavascriptInterface(new NativeWebView.JavascriptHandler(), "Emp");
        //开启硬件加速
        nativeView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //声明act 用来抛出webview的 onFinished 和 onFailured
        final Activity act = (Activity) nativeView.getContext();
        // Reads the Activity from the WebView's own context so the client callbacks can raise
        // events without referring back to the model's context field.
        nativeView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Inline pages from setLoadData have data:text/html URLs and no host, so cookie
                // sync is skipped for them; the onFinished event is still raised for every page.
                if (url != null && !url.startsWith("data:text/html;")) {
                    dealCookie(url);
                }
                //抛出自定义的onFinished
                EventManager.callBack(act, getModelId() + "onFinished", "");
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load with no prompt, so pages with invalid
                // certificates do not open.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webview, errorCode, description, failingUrl);
                // Sends the failure description as the argument of the model's onFailured event.
                EventManager.callBack(act, getModelId() + "onFailured", EventManager.getArgs(description));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning super's result for http(s) lets the WebView load the page itself;
                // before that, the target's cookies are pushed into the WebView so the request
                // carries them.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    //对微信支付的处理
                    if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", lastUrlDomain);
                        // This host gets the previous page's scheme and host as Referer, so it is
                        // loaded by hand and true is returned to stop the default load.
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                    lastUrlDomain = getDomain(url);
                    CookieStore cookiestore = CookieStoreManager.getCookieStore(url);
                    ConnCookie.syncToWebview(context, cookiestore, url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // 调用百度地图app，未安装时跳转到应用市场
                if (url.startsWith("bdapp:") && !isPkgInstalled("com.baidu.BaiduMap")) {
                    launchAppDetail("com.baidu.BaiduMap");
                    return true;
                }
                try {
                    // Any other scheme is handed to the system as a VIEW intent; if no app handles
                    // it, a toast asks the user to install a client and the WebView gets the URL
                    // back.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.getMessage();
                    Toast.makeText(getContext(), "请先安装客户端", Toast.LENGTH_SHORT).show();
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });
        nativeView.setWebChromeClient(new WebChromeClient() {
            // 弹框询问是否授予网页请求的权限
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The dialog cannot be dismissed by tapping outside, so the request is always
                // either granted with every resource the page asked for, or denied.
                new AlertDialog.Builder(context).setTitle("权限请求").setMessage(request.getOrigin() + "想使用摄像头或麦克风").setCancelable(false).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                }).show();
            }

            // 弹框询问是否允许网页获取定位
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("位置信息");
                builder.setMessage(origin + "想使用您当前位置").setCancelable(true).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument true tells the WebView to remember the choice for
                        // this origin, so the prompt is not shown again for it.
                        callback.invoke(origin, true, true);
                    }
                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, true);
                    }
                });
                builder.create().show();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Converts progress to a fraction; for example 45 is sent as 0.45.
                Double d = Double.parseDouble(String.valueOf(newProgress));
                EventManager.callBack(context, getModelId() + "onProgressChanged", d / 100);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //上传文件
                if (Build.VERSION.SDK_INT >= 33) {
                    // Before a new request is stored, any pending callback is answered with null,
                    // because the WebView waits for an answer to each callback it hands out.
                    if (getContext().uploadMessageAboveL != null) {
                        getContext().uploadMessageAboveL.onReceiveValue(null);
                        getContext().uploadMessageAboveL = null;
                    }
                    getContext().uploadMessageAboveL = filePathCallback;

                    Intent intent = fileChooserParams.createIntent();
                    try {
                        // Both branches use request code 10025, so one activity result path
                        // delivers files to uploadMessageAboveL; on launch failure the callback is
                        // cleared and false tells the WebView no chooser opened.
                        getContext().startActivityForResult(intent, 10025);
                    } catch (Exception e) {
                        getContext().uploadMessageAboveL.onReceiveValue(null);
                        getContext().uploadMessageAboveL = null;
                        return false;
                    }
                } else {
                    getContext().uploadMessageAboveL = filePathCallback;
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    String restr = "";
                    for (int i = 0; i < acceptTypes.length; i++) {
                        String str = acceptTypes[i];
                        if (i == 0) {
                            restr += str;
                        } else {
                            restr += ";" + str;
                        }
                    }
                    if (!restr.isEmpty()) {
                        openImageChooserActivity(restr);
                    } else {
                        openImageChooserActivity("image/*");
                    }
                }
                return true;
            }

            // 视频播放相关的方法
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second custom view, or a layout built without the media frame, is refused at
                // once through the callback so the page leaves fullscreen mode.
                if (mCustomView != null || frameLayout == null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                frameLayout.addView(mCustomView);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.bringToFront();
                // Video is shown in landscape; onHideCustomView restores portrait, not the
                // orientation that was set before.
                getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                // A hide with no custom view showing is ignored, so repeated hide calls are
                // harmless.
                if (mCustomView == null) {
                    return;
                }

                mCustomView.setVisibility(View.GONE);
                frameLayout.removeView(mCustomView);
                mCustomView = null;
                frameLayout.setVisibility(View.GONE);
                getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        });
    }

    private void openImageChooserActivity(String mediaType) {
        // Builds a GET_CONTENT intent for openable files of the given MIME type and shows it in a
        // chooser; the result comes back under request code 10025.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mediaType);
        getContext().startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10025);
    }

    /**
     * 文件下载
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        /**
         * Each download asks for confirmation first; after confirmation, the file name lookup and
         * the download run off the UI thread, and the toast is shown at once.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //先弹框
            new AlertDialog.Builder(context).setTitle("正在准备下载并打开文件").setMessage("确定吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    final String remoteUrl = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //获取真正的文件名
                            String rawFileName = getReallyFileName(remoteUrl);
                            String substring = rawFileName.substring(rawFileName.lastIndexOf("/") + 1);
                            // Keeps the text after the last '/', then removes quotes and
                            // semicolons; for example "/files/a.pdf" gives a.pdf and "\"a.pdf\""
                            // gives a.pdf.
                            String fileName = substring.replace("\"", "").replace(";", "");
                            final String localPath = ResourceManager.getDownLoadDir() + fileName;
                            // 调用下载方法,下完后打开
                            new DownFile(context, remoteUrl, localPath, new DownFileProcess() {

                                @Override
                                public void onSuccess(File file) {
                                    // Raises onSuccess with the bare file name, then opens the
                                    // saved copy through BaseCapacityBridge with
                                    // {"file":{"filename":localPath}}.
                                    EventManager.callBack(context, getModelId() + "onSuccess", EventManager.getArgs(file.getName()));
                                    //打开文件
                                    BaseCapacityBridge component = new BaseCapacityBridge(context);
                                    JSONObject fileJson = new JSONObject();
                                    fileJson.put("filename", localPath);
                                    JSONObject filename = new JSONObject();
                                    filename.put("file", fileJson);
                                    component.openFile(filename);
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    // Passes the downloader's failure message and code to the
                                    // model's onFailure event.
                                    EventManager.callBack(context, getModelId() + "onFailure", message, code);
                                }

                                @Override
                                public void loading(int progress, int rate) {
                                    Log4j.debug("正在下载：" + progress + " " + rate);
                                    // Forwards the downloader's progress and rate values to the
                                    // model's loading event unchanged.
                                    EventManager.callBack(context, getModelId() + "loading", progress, rate);
                                }
                            }).start();
                        }
                    }).start();
                    Toast.makeText(context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("否", null).show();
        }
    }

    /**
     * Connects to the URL and takes the name from the Content-Disposition header, or else from the
     * path of the final URL; returns null for null or empty input, and "" when the request throws
     * before a name is found.
     */
    private String getReallyFileName(String remoteUrl) {
        String reallyFileName = "";
        if (remoteUrl == null || remoteUrl.length() < 1) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(remoteUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Reading the response code forces the request to finish, so getURL then gives the
            // address reached after any redirects.
            conn.getResponseCode();
            url = conn.getURL();
            reallyFileName = conn.getHeaderField("Content-Disposition");
            if (reallyFileName != null && reallyFileName.contains("filename=")) {
                // The 9 skips "filename="; for example "attachment; filename=\"a.pdf\"; size=3"
                // becomes "\"a.pdf\"", cut at the next ';', with quotes left for the caller to
                // strip.
                reallyFileName = reallyFileName.substring(reallyFileName.indexOf("filename=") + 9);
                if (reallyFileName.indexOf(';') >= 0) {
                    reallyFileName = reallyFileName.substring(0, reallyFileName.indexOf(';'));
                }
            } else {
                reallyFileName = null;
            }
            if (reallyFileName == null || reallyFileName.length() < 1) {
                // 没有 Content-Disposition 时从地址中获取文件名
                reallyFileName = url.getPath();
            }
        } catch (MalformedURLException ml) {
            ml.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return reallyFileName;
    }


    /**
     * 处理 cookie
     */
    private void dealCookie(String url) {
        //与 connection 公共 cookieStore , connection 的 cookie 都会带到 web 端去
        CookieStore cookie = CookieStoreManager.getCookieStore(url);
        // Shares the CookieStore used by the app's own connections, so cookies set by native
        // requests for this URL also reach the web page.
        ConnCookie.syncToWebview(context, cookie, url);
    }

    @Override
    public void render() {
        // Each loader below loads only when its property is non-empty, so when several are set,
        // the last one called (value) decides the page that stays loaded.
        super.render();
        this.setBackgroundImage(this.getProperty("backgroundImage"));
        this.setUrl(this.getProperty("url"));
        this.setLoadData(this.getProperty("loadData"));
        this.setValue(this.getProperty("value"));
        this.setScaleEnable(this.getProperty("enableScale"));// 启用webview的图片缩放和选择缩放
        this.setUserAgent(this.getProperty("userAgent"));
        // Any non-null clearCookie property, even "false", clears all cookies.
        if (this.getProperty("clearCookie") != null) {
            clearAllCookie();
        }
    }

    private void setScaleEnable(String enableScale) {
        if (!Tools.isStrEmpty(enableScale)) {
            // One flag turns on wide viewport, overview mode and zoom controls together; text
            // other than "true" (ignoring case) turns all three off.
            Boolean isEnable = Boolean.parseBoolean(enableScale);
            nativeView.getSettings().setUseWideViewPort(isEnable);
            nativeView.getSettings().setLoadWithOverviewMode(isEnable);
            nativeView.getSettings().setBuiltInZoomControls(isEnable);
        }
    }

    public void setUrl(String url) {
        if (!Tools.isStrEmpty(url)) {
            // Values starting with "http" or "/" are resolved by ResourceManager as remote
            // addresses; anything else is a local resource path.
            if (url.startsWith("http") || url.startsWith("/")) {
                setHttpUrl(ResourceManager.getRemoteSrc(url));
            } else {
                url = ResourceManager.getResourcePathFromSrcForWebview(url);
                // The "file:" prefix is removed only to check that the file exists; if it is
                // missing, the path is converted to an asset path before loading.
                if (!FileUtil.isFileExist(url.replace("file:", ""))) {
                    url = ResourceManager.convertWebviewHtmlToAssetPath(url);
                }
                setLocalUrl(url);
            }
        }
    }

    public String getUrl() {
        // Returns the address the WebView reports now, which may differ from what setUrl was given
        // after redirects or navigation.
        return nativeView.getUrl();
    }

    public String getTitle() {
        return nativeView.getTitle();
    }

    @Override
    public void setBackgroundImage(String path) {
        if (Tools.isStrEmpty(path)) {
            return;
        }
        this.setProperty("backgroundImage", path);
        // The WebView is made transparent first so that the drawable shows through pages that do
        // not paint their own background.
        nativeView.setBackgroundColor(0x00000000);
        nativeView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.getBitmapFromSrc(path)));
    }

    /**
     * Cookies are synced before loadUrl so the first request already carries them; the URL also
     * becomes the trusted origin for the JavaScript bridge.
     */
    public void setHttpUrl(String httpUrl) {
        if (httpUrl != null) {
            //与 connection 公共 cookieStore , connection 的 cookie 都会带到 web 端去
            CookieStore cookie = CookieStoreManager.getCookieStore(httpUrl);
            ConnCookie.syncToWebview(context, cookie, httpUrl);

            trustedUrl = httpUrl;
            nativeView.loadUrl(httpUrl);
            this.setProperty("httpUrl", httpUrl);
        }
    }

    public void setDebuggingEnabled(String allowDebug) {
        // The setting is static, so it affects every WebView in the process; any text other than
        // "true" turns debugging off.
        boolean isDebug = Boolean.parseBoolean(allowDebug);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(isDebug);
        } else {
            Log.e("webview", "android version must be higher then KITKAT");
        }
    }

    /**
     * 设置是否允许 file 协议的页面访问任意来源
     */
    public void setAllowUniversalAccess(String accessUniversal) {
        Boolean enableAccess = Boolean.parseBoolean(accessUniversal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Applies to pages loaded from file URLs only; any text other than "true" disables
            // access.
            nativeView.getSettings().setAllowUniversalAccessFromFileURLs(enableAccess);
        } else {
            Log.e("webview", "android version must be higher then JELLY_BEAN_MR1");
        }
    }

    public void execute(String script) {
        // Runs the script in the current page through a javascript: URL; it needs the page loaded
        // and returns no result.
        nativeView.loadUrl("javascript:" + script);
    }

    public void setLocalUrl(String localUrl) {
        if (localUrl != null) {
            // The local path becomes the trusted origin that isTrustedPage checks before bridge
            // calls.
            trustedUrl = localUrl;
            nativeView.loadUrl(localUrl);
            setProperty("localUrl", localUrl);
        }
    }

    public void setLoadData(String data) {
        if (data != null && !"".equals(data)) {
            // The HTML is Base64-encoded without padding and loaded as base64 text/html, so
            // characters such as '#' or '%' in the markup are not read as URL syntax; the bytes
            // use the platform default charset.
            String encode = Base64.encodeToString(data.getBytes(), Base64.NO_PADDING);
            // Inline pages get "data:" as their trusted origin, so the bridge accepts calls only
            // when Tools.isSameSite accepts the data URL the WebView reports.
            trustedUrl = "data:";
            nativeView.loadData(encode, "text/html", "base64");
        }
    }

    @Override
    public String getValue() {
        // Always null: the loaded content is not read back through getValue.
        return null;
    }

    public void stop() {
        nativeView.stopLoading();
    }

    public void refresh() {
        nativeView.reload();
    }

    public void goBack() {
        nativeView.goBack();
    }

    public void goForward() {
        nativeView.goForward();
    }

    public String canGoBack() {
        // Returns the answer as the text "true" or "false", not as a boolean.
        String result = "false";
        if (nativeView.canGoBack()) {
            result = "true";
        }
        return result;
    }

    /**
     * 以 http 开头时按网址加载，否则作为 html 内容加载
     */
    @Override
    public void setValue(String text) {
        if (text == null) {
            return;
        }
        // "http" also matches "https", so both load as URLs; any other text is treated as HTML
        // markup.
        if (text.startsWith("http")) {
            setHttpUrl(text);
        } else {
            setLoadData(text);
        }
        super.setValue(text);
    }

    /**
     * 获取 url 中第三个 / 之前的部分（协议加域名）
     */
    public String getDomain(String url) {
        int flagOne = 0, flagTwo = 0;
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == '/') {
                flagOne++;
                if (flagOne == 2) {
                    continue;
                }
                if (flagOne == 3) {
                    flagTwo = i;
                }
            }
        }
        return url.substring(0, flagTwo);
    }

    /**
     * 清除所有cookie
     */
    public void clearAllCookie() {
        // Clears the shared native CookieStore and the WebView's cookies, so neither side can copy
        // old cookies back to the other.
        CookieStoreManager.clearAllCookie();
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and newer remove cookies asynchronously and flush to storage; older
            // versions use the legacy CookieSyncManager, which is created above so getInstance
            // there does not fail.
            cookieManager.removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    //检查是否安装此app
    private boolean isPkgInstalled(String pkgName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            // A NameNotFoundException means the package is not installed, so pi stays null and
            // false is returned.
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return false;
        }
        return true;
    }

    // 没安装app，到应用市场去安装
    public void launchAppDetail(String packagename) {
        String tencentPagename = "com.tencent.android.qqdownloader";
        String huaweiPagename = "com.huawei.appmarket";
        String xiaomiPagename = "com.xiaomi.market";
        String oppoPagename = "com.qihoo.appstore";
        String baiduPagename = "com.baidu.appsearch";
        String qihuPagename = "com.hiapk.marketpho";
        String wandoujiaPagename = "com.wandoujia.phoenix2";
        String gFanPagename = "cn.goapk.market";
        try {
            // The manufacturer's own store is opened first when it matches, and the general market
            // intent below is still sent afterwards.
            if (isSamsung()) {
                goToSamsungappsMarket(packagename);
            }
            String marketName = "";
            // Each installed store overwrites marketName, so the last installed one in this order
            // is chosen; if none is installed, the intent has no package and the system picks a
            // handler.
            if (isPkgInstalled(tencentPagename)) {
                marketName = tencentPagename;
            }
            if (isPkgInstalled(huaweiPagename)) {
                marketName = huaweiPagename;
            }
            if (isPkgInstalled(xiaomiPagename)) {
                marketName = xiaomiPagename;
            }
            if (isPkgInstalled(oppoPagename)) {
                marketName = oppoPagename;
            }
            if (isPkgInstalled(baiduPagename)) {
                marketName = baiduPagename;
            }
            if (isPkgInstalled(qihuPagename)) {
                marketName = qihuPagename;
            }
            if (isPkgInstalled(wandoujiaPagename)) {
                marketName = wandoujiaPagename;
            }
            if (isPkgInstalled(gFanPagename)) {
                marketName = gFanPagename;
            }
            Uri localUri = Uri.parse("market://details?id=" + packagename);
            Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
            if (!TextUtils.isEmpty(marketName)) {
                localIntent.setPackage(marketName);
            }
            // NEW_TASK is added so the store opens in its own task; any exception while starting
            // it is only printed.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goToSamsungappsMarket(String productId) {
        String marketPackageName = "com.sec.android.app.samsungapps";
        String marketClassName = "com.sec.android.app.samsungapps.Main";
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + productId);
        Intent intent = new Intent();
        // Targets one activity of the store's package by explicit class name; if it is absent, the
        // ActivityNotFoundException is printed and nothing opens.
        intent.setClassName(marketPackageName, marketClassName);
        intent.setData(uri);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSamsung() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Matches the manufacturer name without regard to case, anywhere in the string.
        if (manufacturer.toLowerCase().indexOf("samsung") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置webview自定义 ua
     */
    public void setUserAgent(String ua) {
        // Empty input falls back to a fixed token, so the user agent is always extended; each call
        // appends again to whatever string is current.
        if (TextUtils.isEmpty(ua)) {
            ua = "tordarelApp";
        }
        String userAgent = nativeView.getSettings().getUserAgentString();
        nativeView.getSettings().setUserAgentString(userAgent + " " + ua);
    }

    public void clearSelfView() {
        if (null != nativeView) {
            // The view is removed from its parent before destroy, then nativeView is set to null,
            // after which isTrustedPage reports false and bridge calls are dropped.
            ViewParent parent = nativeView.getParent();
            if (null != parent)
                ((ViewGroup) parent).removeView(nativeView);

            nativeView.stopLoading();
            nativeView.removeAllViews();
            nativeView.destroy();
            nativeView = null;
        }
    }

    /**
     * Registered as "Emp" in creatUi; scripts from the page are queued to the UI thread because
     * JavaScript interface methods are called on a WebView background thread.
     */
    public class JavascriptHandler {

        @JavascriptInterface
        public void execute(final String js) {
            getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The trust check runs on the UI thread, where reading the WebView's URL is
                    // allowed, and drops the script when the current page does not match
                    // trustedUrl.
                    if (!isTrustedPage()) {
                        return;
                    }
                    BaseActivity activity = null;
                    if (context instanceof BaseActivity) {
                        activity = (BaseActivity) context;
                    }
                    (activity == null ? null : activity.getJavascriptEngine()).evaluate(js);
                }
            });
        }
    }

    private boolean isTrustedPage() {
        // Passes trustedUrl and the WebView's current URL to Tools.isSameSite; the bridge runs
        // scripts only when it returns true and the view has not been destroyed.
        return nativeView != null && Tools.isSameSite(trustedUrl, nativeView.getUrl());
    }
}
