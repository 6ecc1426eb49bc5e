/*
 * Hosts web pages in a WebView with a native status-bar strip and title bar that the page can
 * restyle through a JavaScript interface named "Emp". Each instance joins the shared activity list
 * in DataCheckUtil and links its DataCallBack to the previous entry's callback. Page requests
 * reach the anonymous DataCallBack, which either restyles the native views, closes the page, or
 * answers the page through its global EmpCallback function. File uploads run in this order: the
 * chooser dialog, a runtime permission check, the camera or picker intent, then onActivityResult.
 * On destroy, stashed data goes up the chain and the list is relinked.
 */
package com.tordarel.slidetablayoutlibrary.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.tordarel.slidetablayoutlibrary.R
import com.peldelia.emp.client.core.permissions.NoticeDialog
import com.tordarel.slidetablayoutlibrary.dialog.OpenFileDialog
import com.tordarel.slidetablayoutlibrary.dialog.PoppubDialog
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack
import com.tordarel.slidetablayoutlibrary.interfaces.DataCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.EmpInterface
import com.tordarel.slidetablayoutlibrary.model.responsemodel.NavigationBarInfo
import com.tordarel.slidetablayoutlibrary.pms.PermissionUtils
import com.tordarel.slidetablayoutlibrary.utils.AndroidBug5497Workaround
import com.tordarel.slidetablayoutlibrary.utils.DataCheckUtil
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.MapToObj
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView
import com.tordarel.slidetablayoutlibrary.view.ItemLongClickedPopWindow
import com.tordarel.slidetablayoutlibrary.view.TagPopubWindow
import com.tordarel.slidetablayoutlibrary.view.toolsview.RadiusCardView

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.HashMap
import java.util.Hashtable
import java.util.UUID

import kotlin.concurrent.thread

/**
 * Open, so subclasses can override initWebView, getDomain, hidePop and the package helpers. Each
 * instance owns one WebView and one DataCallBack, and the view work here runs on the main thread.
 */
open class SlideWebActivity : Activity() {
    /**
     * Pending file-chooser result for the page. chooseFile stores it, and onActivityResult
     * delivers a value to it and then clears it.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * MediaStore row made by gotoCameraUri. onActivityResult reads it only when the camera returns
     * no data and mCameraPhotoPath is null.
     */
    private var mCameraUri: Uri? = null
    /**
     * Request code for every startActivityForResult here; onActivityResult ignores all other
     * codes.
     */
    val REQUEST_CODE_LOLIPOP = 0x01
    /**
     * Count of showPop calls not yet matched by hidePop. hidePop dismisses the popup only when the
     * count is exactly 1.
     */
    private var mPopupTotal = 0
    private var mDialogTotal = 0
    var webView: WebView? = null
    var viewBar: View? = null
    private var cardView: RadiusCardView? = null
    private var mPopubWindow: PoppubDialog? = null
    var webTitleRl: RelativeLayout? = null
    var btnReturn: ImageView? = null
    var webImage: ImageView? = null
    var webTitle: TextView? = null
    var webFunction: Button? = null
    var btnClose: Button? = null
    var spaceView: View? = null
    var empCallback: DataCallBack? = null
    /**
     * Callback of the previous page in the shared list, or the fallback from DataCheckUtil when
     * the list was empty. parentCallBack reads it live, and replaceParentDataCallBack moves it one
     * level up.
     */
    var lastEmpCallBack: DataCallBack? = null
    private var tagPopubWindow: TagPopubWindow? = null
    private var noticeDialog: NoticeDialog? = null
    private var openFileDialog: OpenFileDialog? = null
    /**
     * Set only when the user closes the page by back, the close button or the space area.
     * activityFinishLogic then also calls sendClosePageData.
     */
    private var isActiveClose = false
    private var mCameraPhotoPath: String? = null
    /**
     * Result of getDomain for the last plain http(s) navigation. It is sent as the Referer to the
     * payment host and stays empty until such a navigation happens.
     */
    private var lastUrlDomain = ""
    private var stashContent: String = ""
    /**
     * These page addresses are built once per instance from webHost. MIDDLEPAGEURL already ends in
     * "?", so query pairs are appended to it directly.
     */
    val MANDATEJUMP: String = "${DevUtils.instance.webHost()}/#/MandateJump"
    val MANDATELOGIN: String = "${DevUtils.instance.webHost()}/#/MandateLogin"
    val MIDDLEPAGEURL: String = "${DevUtils.instance.webHost()}/#/Redirect?"
    val TAG = "SlideWebActivity"
    /**
     * Default title bar: visible with a white background, return and close shown in dark grey,
     * title and function button hidden. setUpNavigationBarInfo parses it like any page-supplied
     * config.
     */
    val DEFAULTNAVIGATIONCONFIG =
        "{" +
                "\t\"isDisplay\": \"1\"," +
                "\t\"backGroundColor\": \"#FFFFFF\"," +
                "\t\"returnColor\": \"#FF333333\"," +
                "\t\"returnIsDisplay\": \"1\"," +
                "\t\"titleContent\": \"\"," +
                "\t\"titleTextColor\": \"\"," +
                "\t\"titleIsDisplay\": \"0\"," +
                "\t\"functionImgUrl\": \"\"," +
                "\t\"functionRedirectAddress\": \"\"," +
                "\t\"functionIsDisplay\": \"0\"," +
                "\t\"closeColor\": \"#FF333333\"," +
                "\t\"closeIsDisplay\": \"1\"" +
                "}"

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        //在不改变原生状态栏的前提下，使状态栏半透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //初始化控件
        setContentView(R.layout.layout_webview_activity_new)
        // The translucent status flag above lets content start under the status bar. viewBar and
        // the title bar's top margin, both set in setUpStatusBarColor, decide how that space is
        // filled.
        webView = findViewById(R.id.webview)
        cardView = findViewById(R.id.card_view)
        webTitleRl = findViewById(R.id.web_title_bar)
        btnReturn = findViewById(R.id.btn_return)
        webTitle = findViewById(R.id.text_title)
        webImage = findViewById(R.id.image_title)
        webFunction = findViewById(R.id.btn_menu)
        btnClose = findViewById(R.id.btn_close)
        viewBar = findViewById(R.id.view_title_holder)
        spaceView = findViewById(R.id.space_view)
        // The back arrow goes through goBack, which pops WebView history before closing the page.
        btnReturn?.setOnClickListener { goBack() }
        val typeface: Typeface =
            Typeface.createFromAsset(assets, "ttf/YouSheBiaoTiHei-2.ttf")
        webTitle?.setTypeface(typeface)

        // The close button and the space area mark the close as user-initiated before finishing.
        // initWebView later replaces the spaceView listener with one that finishes without setting
        // the flag.
        btnClose?.setOnClickListener {
            isActiveClose = true
            finish()
        }
        spaceView?.setOnClickListener {
            isActiveClose = true
            finish()
        }

        //初始化样式参数
        (webView?.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin = 0
        // The parent callback is read before this activity is added, so it can never be its own.
        // This must run before initWebView, because the callback built there returns
        // lastEmpCallBack as its parent.
        var activitys = DataCheckUtil.instance.activitys
        if (activitys.size > 0) lastEmpCallBack = activitys.get(activitys.lastIndex).empCallback
        else lastEmpCallBack = DataCheckUtil.instance.getYzcsDataCallBack()
        activitys.add(this)
        //进行网络配置、协议配置、Jsbridge设置
        initWebView()
        //设置键盘弹出自动上推功能
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    }

    @SuppressLint("SetJavaScriptEnabled", "WrongViewCast")
    open fun initWebView() {
        //WebView初始化配置
        webView?.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView?.settings?.setJavaScriptEnabled(true)
        webView?.settings?.setUseWideViewPort(true)
        webView?.settings?.setLoadWithOverviewMode(true)
        webView?.settings?.setPluginState(WebSettings.PluginState.ON)
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.setBuiltInZoomControls(true)
        webView?.settings?.setDisplayZoomControls(false)
        // LOAD_NO_CACHE makes every page load come from the network instead of the HTTP cache.
        webView?.settings?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView?.settings?.setAllowFileAccess(true)
        webView?.settings?.setAllowContentAccess(true)
        // File and content URLs stay loadable, but scripts in file URLs may not read other files
        // or other origins.
        webView?.settings?.setAllowFileAccessFromFileURLs(false)
        webView?.settings?.setAllowUniversalAccessFromFileURLs(false)
        webView?.settings?.setDomStorageEnabled(true)
        webView?.settings?.setDatabaseEnabled(true)
        webView?.settings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        webView?.getSettings()?.setJavaScriptCanOpenWindowsAutomatically(true)
        webView?.getSettings()?.setLoadsImagesAutomatically(true)
        webView?.settings?.setDefaultTextEncodingName("utf-8")
        webView?.settings?.setMediaPlaybackRequiresUserGesture(false)
        webView?.settings?.setGeolocationEnabled(true)
        //非生产环境允许加载混合内容
        if (DevUtils.instance.mode != BottomSlideView.EnvironmentMode.PRO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        initWebChromeClient()
        //WebViewClient相关
        webView?.webViewClient = object : WebViewClient() {
            // Decides who handles a navigation. Returning true means this code handled it, and
            // false lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean { //处理非http协议的第三方应用跳转及微信支付的Referer
                var isOverride = false
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // The payment host is reloaded by hand with Referer set to lastUrlDomain, the
                    // domain recorded by the branch below on an earlier navigation.
                    if (url.startsWith("https://wx.tenpay.com")) {
                        var extraHeaders: MutableMap<String, String> = HashMap()
                        extraHeaders["Referer"] = lastUrlDomain
                        view.loadUrl(url, extraHeaders)
                        return true
                    } else {
                        // Every other http(s) URL records its domain first, so a later payment
                        // redirect carries the page that led to it.
                        var tmpDomain = getDomain(url)
                        lastUrlDomain = tmpDomain
                        val hit = view.hitTestResult
                        // With a null hitTestResult the URL is loaded in this WebView and the
                        // request is consumed. Otherwise the default WebViewClient answer is used.
                        if (!TextUtils.isEmpty(url) && hit == null) {
                            view.loadUrl(url)
                            return true
                        }
                        isOverride = super.shouldOverrideUrlLoading(view, url)
                    }
                } else {
                    // Two schemes belong to specific apps. If the app is missing, its store page
                    // opens through launchAppDetail instead of the intent.
                    if (url.startsWith("bdapp:") && !isPkgInstalled("com.baidu.BaiduMap")) {
                        launchAppDetail("com.baidu.BaiduMap")
                        return true
                    }
                    if (url.startsWith("psbc:") && !isPkgInstalled("com.yitong.mbank.psbc")) {
                        launchAppDetail("com.yitong.mbank.psbc")
                        return true
                    }
                    // All other non-web schemes go to the system as ACTION_VIEW. A missing handler
                    // is ignored, and the URL still counts as handled, so the WebView never tries
                    // to load it.
                    try {
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.message
                    }
                    isOverride = true
                }
                return isOverride
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView?.requestFocus()
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                val statusCode: Int? = errorResponse?.statusCode
                // Only status 500 swaps in the local failure page. Loading about:blank first
                // clears the broken content before the asset page loads.
                if (500 == statusCode) {
                    view?.loadUrl("about:blank")
                    view?.loadUrl("file:///android_asset/html/failure.html")
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures replace the page; failed images or scripts inside a
                // page are left alone.
                if (request?.isForMainFrame == true) {
                    view?.loadUrl("about:blank")
                    view?.loadUrl("file:///android_asset/html/failure.html")
                }
            }
        }

        //下载监听器
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            val lowerUrl = url.lowercase()
            // Only URLs starting with http, which includes https, are passed to a browsable
            // intent. Other download URLs are ignored.
            if (lowerUrl.startsWith("http")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }

        //设置User-Agent
        webView?.settings?.let {
            // Appends a space, then the plugin identity and the sys id with no separator between
            // them. Pages can therefore detect this host from the user agent.
            it.userAgentString =
                it.userAgentString + " " + DevUtils.instance.getPluginIdentity(this) + DevUtils.instance.getSysId()
        }

        //设置WebView的调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on in every environment mode.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //接收传递过来的数据
        val bundle = intent.getBundleExtra("WEB")
        // Every launch value comes from the "WEB" bundle except PAGE, which is a plain extra. type
        // is null only when the bundle is missing; otherwise getInt gives 0 for an absent key.
        val url: String? = bundle?.getString("url");
        val boardUrl: String = bundle?.getString("boardUrl") ?: ""
        val id: String? = bundle?.getString("id");
        val type: Int? = bundle?.getInt("type");
        val manualTracking: String? = bundle?.getString("ManualTracking")
        val pageUseScene: String? = intent.getStringExtra("PAGE")

        // Native-to-page half of the bridge: EmpInterface reports finished native calls here,
        // keyed by the page's request key.
        var callBack = object : DataCallBack {
            override var jsMethodMap = Hashtable<Int, String>()
            override var stashMethodRespMap = Hashtable<String, String>()
            // A getter rather than a stored value, so after replaceParentDataCallBack it returns
            // the new lastEmpCallBack.
            override val parentCallBack: DataCallBack?
                get() = lastEmpCallBack

            override fun callBack(key: Int, methodName: String, methodResp: String) {
                // Posted to the main looper so views and evaluateJavascript are touched on the UI
                // thread, whatever thread calls this.
                Handler(Looper.getMainLooper()).post {
                    // Four method names are handled natively and never reported back. closePage
                    // stores the response in stashContent and finishes without setting
                    // isActiveClose.
                    when (methodName) {
                        //不做处理
                        "isPostalSupermarketVisible" -> {
                            return@post
                        }
                        "closePage" -> {
                            //暂存返回数据并关闭界面
                            stashContent = methodResp
                            finish()
                            return@post
                        }
                        "setUpStatusBarColor" -> {
                            //设置状态栏颜色
                            setUpStatusBarColor(methodResp);
                            return@post;
                        }
                        "setUpNavigationBarInfo" -> {
                            //设置导航栏信息
                            setUpNavigationBarInfo(methodResp)
                            return@post;
                        }
                        else -> {
                            // Any other result calls the page's global EmpCallback with three
                            // single-quoted strings. For example, a response of it's is sent as
                            // it\'s.
                            val script = "EmpCallback('${key}','${escapeJsString(methodName)}','${escapeJsString(methodResp)}')"
                            webView?.evaluateJavascript(script, null)
                        }
                    }
                }
            }

            override fun getUrl(callBack: CallBack) {
                try {
                    val activity = this@SlideWebActivity
                    // The URL is read inside a post on the WebView, so onSuccess fires later and
                    // never before getUrl returns. With no webView, nothing runs.
                    activity.webView?.post() {
                        val url: String? = activity.webView?.getUrl()
                        callBack.onSuccess(url!!)
                    }
                } catch (e: Exception) {
                }
            }

            override fun goBack() {
                this@SlideWebActivity.goBack()
            }
        }
        // Stored before EmpInterface is built, because EmpInterface takes it as a non-null
        // argument.
        empCallback = callBack

        //注册原生交互协议
        val empInterface =
            EmpInterface(
                this,
                "native",
                empCallback!!
            );
        // Registered before any loadUrl below, so the first page loaded already has window.Emp.
        webView?.addJavascriptInterface(empInterface, "Emp");
        // An empty URL opens one of three middle pages chosen by the PAGE extra, each on a white
        // status bar.
        if (null == url || TextUtils.isEmpty(url)) {
            //url为空时设置默认显示状态栏颜色为白色
            setUpStatusBarColor("#FFFFFF")
            //跳转中间页
            if (pageUseScene?.equals("H5AUTHPAGE") == true) {
                // H5 authorisation page, with the target sys id, gray flag and scene code as query
                // values.
                webView?.loadUrl(MANDATEJUMP + "?mandateTo=" + LoginUtil.instance.targetBoardSysId + "&isGray=" + SlideTabLayoutManager.instance.isGray + "&sceneCode=" + LoginUtil.instance.sceneCode)//h5授权跳转中间页
            } else if (pageUseScene?.equals("PLUGINAUTHPAGE") == true) {
                webView?.loadUrl(MANDATELOGIN)//插件授权跳转中间页
            } else {
                //使用默认导航栏初始化配置
                setUpNavigationBarInfo(DEFAULTNAVIGATIONCONFIG)
                // Default case: the redirect page gets tracking, item type, item id, board URL and
                // gray flag. Values are concatenated as they are, so a null is written as the text
                // null.
                var loadUrl =
                    MIDDLEPAGEURL + "eventTracking=" + manualTracking + "&itemType=" + type + "&itemId=" + id + "&itemUrl=" + boardUrl + "&isGray=" + SlideTabLayoutManager.instance.isGray
                webView?.loadUrl(loadUrl)
            }
        } else if (url.lowercase().startsWith("http")) {
            // Pages whose URL contains yshSelfCenter are shown as a bottom sheet. They get a
            // transparent status bar, rounded top corners of 15dp, and a tappable space area above
            // that is 1/8 of the screen high; a 2400px screen gives 300px.
            var isWebSelf = url.contains(DevUtils.instance.yshSelfCenter())
            if (isWebSelf) {
                //状态栏处理
                setUpStatusBarColor("#00000000");
                //热区处理
                var spaceViewLayoutParams = spaceView?.getLayoutParams();
                spaceViewLayoutParams?.let {
                    it.height =
                        ScreenUtil.instance.getScreenHeight(this) * 1 / 8
                }
                //cardView圆角处理
                cardView?.setRadiusArr(
                    ScreenUtil.instance.dp2px(this, 15),
                    ScreenUtil.instance.dp2px(this, 15),
                    0f,
                    0f
                )
            } else {
                //如果软键盘挡住输入框，activity自动整体向上顶住软键盘的高度
                AndroidBug5497Workaround.assistActivity(this)
                //状态栏处理
                setUpStatusBarColor("#FFFFFF");
                //使用默认导航栏初始化配置
                setUpNavigationBarInfo(DEFAULTNAVIGATIONCONFIG)

                //窗口背景设置为白色
                window.decorView.setBackgroundColor(Color.WHITE)
            }

            // The gray flag is appended with & when the URL already has a query, and with ?
            // otherwise. A URL containing ?a=1 ends with &isGray=…, and one without ? ends with
            // ?isGray=….
            var finalUrl = url
            if (url.contains("?")) {
                finalUrl += "&isGray=" + SlideTabLayoutManager.instance.isGray
            } else {
                finalUrl += "?isGray=" + SlideTabLayoutManager.instance.isGray
            }
            webView?.loadUrl(finalUrl);
        }
        // Replaces the listener set in onCreate. From here a tap on the space area finishes
        // without setting isActiveClose, so activityFinishLogic skips sendClosePageData.
        spaceView?.setOnClickListener {
            finish();
        }
        initLongTimeClick()
    }

    /**
     * 转义JS单引号字符串中的特殊字符
     */
    private fun escapeJsString(value: String): String {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. For example, a\b'c becomes a\\b\'c, which stays one valid single-quoted
        // JavaScript literal.
        return value.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
    }

    /**
     * 长按回调
     */
    fun initLongTimeClick() {
        // Last touch position, shared through captured locals by the touch and long-click
        // listeners and updated on every touch event.
        var downX = 0
        var downY = 0

        var saveImgUrl: String? = null;
        var itemLongClickedPopWindow: ItemLongClickedPopWindow? = null;
        //接触屏幕的位置
        webView?.setOnTouchListener(View.OnTouchListener { v, event ->
            var result = false;
            downX = event.x.toInt()
            downY = event.y.toInt()
            // Returning false leaves scrolling, clicks and the long press itself to the WebView.
            result;
        })
        webView?.setOnLongClickListener { v ->
            val webView = v as WebView
            //提示数据
            val hitTestResult = webView.hitTestResult ?: return@setOnLongClickListener false

            //获取当前点击的类型
            val type = hitTestResult.type
            //判断是否为 0 点击的是空白区域，无点击类型
            if (type == WebView.HitTestResult.UNKNOWN_TYPE) { //不处理，返回 false
                // A null hit result or a blank-area press leaves the long click unhandled.
                return@setOnLongClickListener false
            }

            //创建弹出框，宽120dp、高45dp
            val width = ScreenUtil.instance.dp2px(this@SlideWebActivity, 120)
            val height = ScreenUtil.instance.dp2px(this@SlideWebActivity, 45)

            // A new popup is built on every long press. For non-image targets it is built but not
            // shown, yet the listener still returns true and consumes the press.
            itemLongClickedPopWindow =
                ItemLongClickedPopWindow(this@SlideWebActivity, width, height)
            //如果是图片
            if (type == WebView.HitTestResult.IMAGE_TYPE) { //拿到图片的地址，extra为图片的地址
                // For IMAGE_TYPE, extra holds the image address. The popup opens 10px below the
                // finger.
                saveImgUrl = hitTestResult.extra

                //显示在手指的位置，向下偏移 10 个像素
                itemLongClickedPopWindow?.showAtLocation(
                    v,
                    Gravity.LEFT or Gravity.TOP,
                    downX,
                    downY + 10
                )
            }

            //找到保存按钮
            val saveButton =
                itemLongClickedPopWindow?.getView<TextView>(R.id.item_longclicked_saveimage)
            //设置保存按钮对应的方法
            saveButton?.setOnClickListener(object : View.OnClickListener {
                // The popup closes first, then the block returned by saveImageTask runs on a new
                // thread, keeping the save off the UI thread.
                override fun onClick(v: View) {
                    itemLongClickedPopWindow?.dismiss()
                    //保存图片需要在子线程中进行
                    thread(
                        block = saveImageTask(saveImgUrl, this@SlideWebActivity)
                    )
                }
            })
            true
        }


    }

    private fun initWebChromeClient() {
        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return super.onConsoleMessage(consoleMessage)

            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request != null) {
                    // The page's camera or microphone request is decided by the user through this
                    // dialog, which grants exactly the resources asked for. The dialog cannot be
                    // cancelled, so one of the two buttons always answers the request.
                    AlertDialog.Builder(this@SlideWebActivity)
                        .setMessage("${request.origin} 请求使用摄像头或麦克风")
                        .setPositiveButton("允许") { _, _ -> request.grant(request.resources) }
                        .setNegativeButton("拒绝") { _, _ -> request.deny() }
                        .setCancelable(false)
                        .show()
                }
                // Separately from the dialog, runtime permissions are checked. Storage and fine
                // location are the default; a video or audio capture request switches to camera
                // only, with a camera explanation.
                var permissions =
                    arrayOf<String>(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    var hasVideo = request?.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    var hasAudio = request?.resources?.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                    var title = "定位权限使用说明"
                    var content = "获取用户当前位置向用户推荐周边服务"
                    if (hasVideo == true || hasAudio == true) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            //安卓11及以上相机权限
                            permissions = arrayOf(
                                android.Manifest.permission.CAMERA
                            )
                        } else {
                            //安卓11以下相机权限
                            permissions = arrayOf(
                                android.Manifest.permission.CAMERA
                            )
                        }
                        title = "相机权限使用说明"
                        content = "允许以上权限后，通过获取相机录音及文件存储拍摄影像并读取上传进行生物识别"
                    }
                    // If any permission is missing, an explanation popup shows and the shared
                    // callback slot is set. The system request then goes out with code 273, the
                    // same code used by every request in this class.
                    if (!PermissionUtils.hasPermissions(
                            this@SlideWebActivity,*permissions)) {
                        showPop(title,content)
                        DevUtils.instance.callbacks = webPermissionCallback(this@SlideWebActivity)
                        PermissionUtils.requestPermissions(this@SlideWebActivity,273,permissions)
                    }
                }
            }
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // The page's geolocation is granted at once, without being remembered. The system
                // location permission is requested afterwards, only if it is missing, along with
                // an explanation popup.
                callback?.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                var permissions =
                    arrayOf<String>(
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    )
                if (!PermissionUtils.hasPermissions(
                        this@SlideWebActivity,*permissions)
                ) {
                    showPop("定位权限使用说明","允许定位权限后，通过定位向用户展示周边服务及热门活动")
                    DevUtils.instance.callbacks = locationPermissionCallback(this@SlideWebActivity)
                    PermissionUtils.requestPermissions(this@SlideWebActivity,273,permissions)
                }
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // Alerts are confirmed immediately with no dialog. Returning true tells the
                // WebView the alert was handled, so the page's script continues.
                result?.confirm()
                return true
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true takes ownership of filePathCallback. chooseFile or
                // onActivityResult must later call onReceiveValue on it.
                chooseFile(filePathCallback)
                return true
            }
        })
    }

    /**
     * One popup is created and reused. The counter goes up on every call, even when the popup is
     * already showing.
     */
    fun showPop(title: String,content: String) {
        if (mPopubWindow == null) {
            var mDialogBuilder = PoppubDialog.Builder(this)
                .setTitleContent(title,content)
                .setCancelable(true)
            mPopubWindow = mDialogBuilder.create().apply {
                setCanceledOnTouchOutside(true)
            }
        }
        if (!(mPopubWindow!!.isShowing)) {
            mPopubWindow!!.show()
        }
        mPopupTotal++
    }

    open fun hidePop() {
        // Example: two showPop calls give 2. The first hidePop drops it to 1 without dismissing;
        // the second dismisses, drops the popup and reaches 0. An extra hidePop at 0 changes
        // nothing.
        if (mPopupTotal == 1 && mPopubWindow != null) {
            if (mPopubWindow!!.isShowing) {
                mPopubWindow!!.dismiss()
                mPopubWindow = null
            }
        }

        if (mPopupTotal > 0) {
            mPopupTotal--
        }
    }

    /**
     * The dialog is reused, but its listener is replaced on every call so it captures the newest
     * filePathCallback. Tag "0" means camera, "1" means gallery and "2" means cancel.
     */
    fun chooseFile(filePathCallback: ValueCallback<Array<Uri>>?) {
        if (openFileDialog == null) {
            openFileDialog = OpenFileDialog(this)
        }
        if (!(openFileDialog!!.isShowing)) {
            openFileDialog!!.show()
        }
        openFileDialog?.setOnClickListener { v: View ->
            val tag = v.getTag()
            if (tag == "0") {
                var permissions: Array<String>
                var title: String
                var content: String
                // From API 29 only the camera permission is needed because the photo goes to a
                // MediaStore URI. Older versions also need storage because gotoCamera writes to a
                // file path.
                if (Build.VERSION.SDK_INT >= 29) {
                    permissions =
                        arrayOf(
                            Manifest.permission.CAMERA
                        )
                    title = "相机权限使用说明"
                    content = "示例服务平台需申请摄像头拍摄权限，以便进行上传照片、视频"
                } else {
                    permissions =
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                    title = "相机、存储权限使用说明"
                    content = "示例服务平台需申请摄像头拍摄权限并读取文件，以便进行上传照片、视频"
                }
                if (PermissionUtils.hasPermissions(
                        this,*permissions)
                ) {
                    // A still-pending earlier callback is answered with null before the new one
                    // replaces it, so the earlier request is closed.
                    if (mFilePathCallback != null) {
                        mFilePathCallback!!.onReceiveValue(null)
                    }
                    mFilePathCallback = filePathCallback
                    startActivityForResult(
                        if (Build.VERSION.SDK_INT >= 29) {
                            gotoCameraUri()
                        } else {
                            gotoCamera()
                        }, REQUEST_CODE_LOLIPOP
                    )
                } else {
                    // When permissions are missing, the explanation popup shows and the permission
                    // callback keeps filePathCallback, so the capture can continue after the
                    // result.
                    showPop(title, content)
                    DevUtils.instance.callbacks = cameraPermissionCallback(this,filePathCallback)
                    PermissionUtils.requestPermissions(this,273,permissions)
                }
            } else if (tag == "1") {
                var permissions =
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                if (PermissionUtils.hasPermissions(
                        this,*permissions
                    )
                ) {
                    if (mFilePathCallback != null) {
                        mFilePathCallback!!.onReceiveValue(null)
                    }
                    mFilePathCallback = filePathCallback
                    startActivityForResult(gotoChooseFile(), REQUEST_CODE_LOLIPOP)
                } else {
                    showPop("存储权限使用说明", "示例服务平台需申请存储权限选择文件，以便进行上传照片、视频")
                    DevUtils.instance.callbacks = storagePermissionCallback(this,filePathCallback)
                    PermissionUtils.requestPermissions(this,273,permissions)
                }
            } else if (tag == "2") {
                // Cancel answers the page with null so its file input is released. The dialog is
                // dropped so the next chooseFile builds a fresh one.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null)
                }
                openFileDialog?.dismiss()
                openFileDialog = null
            }
        }
    }

    /**
     * Parses the JSON into a Map and then into NavigationBarInfo. Only the exact value "1" shows
     * an element. Hidden buttons and titles become INVISIBLE and keep their space, while a hidden
     * bar becomes GONE.
     */
    private fun setUpNavigationBarInfo(methodResp: String) {
        try {
            //1.解析参数
            var objs = JSON.parseObject(methodResp, Map::class.java)
            var navigationBarInfo =
                MapToObj.mapToObj<NavigationBarInfo>(objs, NavigationBarInfo::class.java)

            //2.根据解析的json数据去设置布局
            if (TextUtils.equals("1", navigationBarInfo.isDisplay)) {
                webTitleRl?.visibility = View.VISIBLE
                // Color.parseColor throws on an empty or malformed colour. The catch below then
                // skips every later step, and the earlier steps stay applied.
                webTitleRl?.setBackgroundColor(Color.parseColor(navigationBarInfo.backGroundColor))
                if (TextUtils.equals("1", navigationBarInfo.returnIsDisplay)) {
                    btnReturn?.visibility = View.VISIBLE
                    btnReturn?.setColorFilter(Color.parseColor(navigationBarInfo.returnColor))
                } else {
                    btnReturn?.visibility = View.INVISIBLE
                }
                if (TextUtils.equals("1", navigationBarInfo.titleIsDisplay)) {
                    webTitle?.visibility = View.VISIBLE
                    webTitle?.text = navigationBarInfo.titleContent
                } else {
                    webTitle?.visibility = View.INVISIBLE
                }
                // The menu popup is rebuilt only when menuListConfig is not empty. Otherwise the
                // previous popup, possibly null, is kept, and with null the function button does
                // nothing.
                if (!TextUtils.isEmpty(SlideTabLayoutManager.instance.menuListConfig)) {
                    tagPopubWindow = null
                    tagPopubWindow =
                        TagPopubWindow(this, SlideTabLayoutManager.instance.menuListConfig)
                }
                webFunction?.setOnClickListener {
                    // The menu opens at the top right, offset 20dp across and 76dp down from the
                    // button's position.
                    tagPopubWindow?.showAtLocation(
                        it,
                        Gravity.RIGHT or Gravity.TOP,
                        it.x.toInt() + ScreenUtil.instance.dp2px(this, 20),
                        it.y.toInt() + ScreenUtil.instance.dp2px(this, 76)
                    )
                }

                if (TextUtils.equals("1", navigationBarInfo.closeIsDisplay)) {
                    btnClose?.visibility = View.VISIBLE
                } else {
                    btnClose?.visibility = View.INVISIBLE
                }
            } else {
                webTitleRl?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setUpStatusBarColor(methodResp: String) {
        // "#00000000" means transparent. viewBar collapses to zero height, and the title bar is
        // pushed down by the status-bar height so it does not sit under the translucent bar.
        if (TextUtils.equals(methodResp, "#00000000")) {
            //隐藏StatusBar颜色
            var viewBarLayoutParams = viewBar?.getLayoutParams();
            viewBarLayoutParams?.let {
                it.height = 0
            }
            if (DevUtils.isHarmonyOS()) {
                //鸿蒙系统下特定包名使用固定的状态栏区域高度
                val packageName = getPackageName()
                // When DevUtils.isHarmonyOS() is true and the package name contains "ule", a fixed
                // 40dp is used instead of the measured status-bar height.
                if (packageName.contains("ule")) {
                    (webTitleRl?.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin =
                        ScreenUtil.instance.dp2px(this, 40)
                } else {
                    (webTitleRl?.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin =
                        ScreenUtil.instance.getStatusBarHeight(this)
                }
            } else {
                (webTitleRl?.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin =
                    ScreenUtil.instance.getStatusBarHeight(this)
            }
        } else {
            try {
                methodResp?.let {
                    val color =
                        if (!ScreenUtil.instance.isValidColor(it)) "#FFFFFF" else it
                    val colorInt = Color.parseColor(color)

                    // Luma is 0.299R + 0.587G + 0.114B. #FFFFFF gives 255 and gets dark icons;
                    // #333333 gives 51 and gets flags 0 with light icons. Setting 0 also clears
                    // any other system UI flags.
                    viewBar?.setBackgroundColor(colorInt)
                    //显示StatusBar颜色
                    var viewBarLayoutParams = viewBar?.getLayoutParams();
                    viewBarLayoutParams?.let {
                        // viewBar becomes a 40dp coloured strip under the status bar, so the title
                        // bar's top margin is reset to 0 below it.
                        it.height = ScreenUtil.instance.dp2px(this, 40)
                    }
                    //判断颜色是否为深色系
                    // 计算颜色的亮度
                    val brightness =
                        Color.red(colorInt) * 0.299 + Color.green(colorInt) * 0.587 + Color.blue(
                            colorInt
                        ) * 0.114

                    // 如果颜色亮度不小于192，则认为是浅色系，否则认为是深色系
                    if (brightness >= 192) {

                        // 设置状态栏图标为深色
                        window.getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    } else {
                        // 设置状态栏图标为浅色
                        window.getDecorView().setSystemUiVisibility(0)
                    }
                    (webTitleRl?.getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin = 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * 获取当前域名
     */
    open fun getDomain(url: String): String {
        var count = 0
        var index = 0
        for (i in 0 until url.length) {
            if (url[i] == '/') {
                count++
                if (count == 3) {
                    index = i
                }
            }
        }
        return url.substring(0, index)
    }

    /**
     * web返回事件处理
     */
    private fun goBack() {
        // Posted to the WebView so it runs on the UI thread even when called through
        // DataCallBack.goBack. With no history left, the page closes as a user close.
        webView?.post(Runnable {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                isActiveClose = true;
                finish()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        Log.e(TAG,"onStart: " + this.hashCode())

    }

    /**
     * Scans the asset line by line and returns true at the first line containing the string. A
     * match split across a line break is not found, and a missing asset or read error gives false.
     */
    private fun checkJsFileForString(jsFileName: String, searchString: String): Boolean {
        try {
            val `is`: InputStream = assets.open(jsFileName)
            val br = BufferedReader(InputStreamReader(`is`))
            var line: String?
            while ((br.readLine().also { line = it }) != null) {
                if (line!!.contains(searchString)) {
                    return true
                }
            }
        } catch (e: IOException) {
        }
        return false
    }

    override fun onBackPressed() {
        // Same rule as goBack but runs immediately, since the system already calls this on the UI
        // thread.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            isActiveClose = true;
            finish()
        }
    }

    /**
     * 回调处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOLIPOP) {
            var results: Array<Uri>? = null
            //Check if response is positive
            if (resultCode == RESULT_OK) {
                // Null data means the camera wrote to the output it was given. A file path from
                // gotoCamera or gotoChooseFile is used first, then the MediaStore URI from
                // gotoCameraUri, and each is cleared after use.
                if (data == null) {
                    //Capture Photo if no image available
                    if (mCameraPhotoPath != null) {
                        results = arrayOf(Uri.parse(mCameraPhotoPath))
                        mCameraPhotoPath = null;
                    } else {
                        results = arrayOf(mCameraUri!!)
                        mCameraUri = null;
                    }
                } else {
                    // A picker returns the chosen item in the data. Without a data string, results
                    // stays null.
                    val dataString = data.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            // A cancelled result or an empty pick sends null, which the page treats as no file.
            // The callback and dialog are then dropped for the next chooser.
            mFilePathCallback!!.onReceiveValue(results)
            mFilePathCallback = null
            openFileDialog?.dismiss()
            openFileDialog  = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The chain cleanup in activityFinishLogic runs on every destroy, whether the page was
        // closed by the user or by the page.
        activityFinishLogic();
    }

    /**
     * 页面销毁时发送暂存数据，主动关闭时发送关闭页面数据，
     * 并将暂存数据合并到下一级页面、更新其父级DataCallBack，最后移出页面栈
     */
    private fun activityFinishLogic() {
        Log.e(TAG,"activityFinishLogic: ")
        //发送暂存的父级页面数据
        empCallback?.sendStashParentJSData();
        //主动关闭时发送关闭页面数据
        if (isActiveClose)
            empCallback?.sendClosePageData()
        //获取当前页面栈
        var activitys = DataCheckUtil.instance.activitys
        activitys?.let {
            // Example: with the list A, B, C, destroying B merges B's stashMethodRespMap into C.
            // C's lastEmpCallBack then moves from B's callback to that callback's parent, which is
            // A's, and B is removed. The last entry is simply removed.
            var nextIndex = it.indexOf(this) + 1
            if (nextIndex < it.size) {
                //合并暂存数据到下一级页面，并更新其父级DataCallBack
                it.get(nextIndex)?.empCallback?.add(empCallback?.stashMethodRespMap!!)
                it.get(nextIndex)?.replaceParentDataCallBack();
            }
            it.remove(this)
        }
    }

    open fun replaceParentDataCallBack() {
        // Moves one level up the chain through the current parent's own parentCallBack. A null
        // parent stays null.
        lastEmpCallBack = lastEmpCallBack?.parentCallBack
    }

    /**
     * 判断应用是否已安装
     */
    open fun isPkgInstalled(pkgName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // becomes false.
        return try {
            packageManager.getPackageInfo(pkgName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    open fun launchAppDetail(appPkg: String) {
        // The store packages are checked in order, and each one found overrides the previous, so
        // the last installed one in this list wins. With none installed, no package is set and the
        // system picks any market handler. Failures are ignored.
        var marketPkg = ""
        try {
            //跳安卓手机上的商店
            if (isPkgInstalled("com.tencent.android.qqdownloader")) {
                marketPkg = "com.tencent.android.qqdownloader"
            }
            if (isPkgInstalled("com.huawei.appmarket")) {
                marketPkg = "com.huawei.appmarket"
            }
            if (isPkgInstalled("com.xiaomi.market")) {
                marketPkg = "com.xiaomi.market"
            }
            if (isPkgInstalled("com.qihoo.appstore")) {
                marketPkg = "com.qihoo.appstore"
            }
            if (isPkgInstalled("com.baidu.appsearch")) {
                marketPkg = "com.baidu.appsearch"
            }
            if (isPkgInstalled("com.hiapk.marketpho")) {
                marketPkg = "com.hiapk.marketpho"
            }
            if (isPkgInstalled("com.wandoujia.phoenix2")) {
                marketPkg = "com.wandoujia.phoenix2"
            }
            if (isPkgInstalled("cn.goapk.market")) {
                marketPkg = "cn.goapk.market"
            }
            val uri: Uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
        }
    }

    // 跳转到系统相机程序
    fun gotoCamera(): Intent? {
        // Targets a UUID-named jpg under DCIM/Camera. The path is stored with a "file:" prefix so
        // Uri.parse in onActivityResult gives a file URI. If the file already exists the result is
        // null, and if no camera app resolves the intent has no output extra.
        val mCapturePath = ("${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_DCIM}" + "/Camera/");//为了区分照片随机生成不同的文件名
        var captureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent?.resolveActivity(packageManager) != null) {
            val photoFile = File(mCapturePath + randomFileName() + ".jpg");
            if (!photoFile.exists()) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                captureIntent = null;
            }
        }
        val chooserIntent = Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("*/*");
        return captureIntent;
    }

    // 跳转到系统相机程序
    fun gotoCameraUri(): Intent {
        // Clearing the path makes onActivityResult use mCameraUri. The write grant lets the camera
        // app write into the new MediaStore row.
        mCameraPhotoPath = null;
        var captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(packageManager) != null) {
            mCameraUri = createImageUri();
            if (mCameraUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        return captureIntent;
    }

    private fun createImageUri(): Uri? {
        val status = Environment.getExternalStorageState()
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        return if (status == Environment.MEDIA_MOUNTED) {
            // Inserts an empty row into external images when storage is mounted, otherwise into
            // internal images. A null insert leaves the capture intent without an output extra.
            contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } else contentResolver
            .insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
    }
    // 选择相册图片
    fun gotoChooseFile(): Intent {
        var mCapturePath = ("${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_DCIM}" + "/Camera/");//为了区分照片随机生成不同的文件名
        var captureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent?.resolveActivity(packageManager) != null) {
            val photoFile = File(mCapturePath + randomFileName() + ".jpg");
            if (!photoFile.exists()) {
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                captureIntent = null;
            }
        }
        val takePictures = ArrayList<Intent>()
        if (captureIntent != null) {
            takePictures.add(captureIntent)
        }
        val chooseImage = Intent(Intent.ACTION_GET_CONTENT)
        chooseImage.addCategory(Intent.CATEGORY_OPENABLE)
        chooseImage.type = "image/*"
        Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, chooseImage)
            putExtra(Intent.EXTRA_INITIAL_INTENTS, takePictures.toTypedArray())
        }
        return chooseImage
    }
    private fun randomFileName(): String {
        // Random UUID names give every capture its own file.
        return UUID.randomUUID().toString()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results go to whichever callbacks were stored last in the shared DevUtils slot, so a
        // later request replaces the handler of an earlier one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            DevUtils.instance.callbacks
        )
    }

    /**
     * 跳转新地址且不保留跳转记录
     */
    fun openCurrentView(url: String) {
        // History is cleared 200ms after the load starts. Entries present at that moment are
        // dropped, so back and goBack cannot return to them.
        webView?.loadUrl(url)
        Handler(Looper.getMainLooper()).postDelayed({
            webView?.clearHistory()
        }, 200)
    }

    override fun onStop() {
        super.onStop()
        Log.e(TAG,"onStop: " + this.hashCode())
    }

    override fun onPause() {
        super.onPause()
        Log.e(TAG,"onPause: " + this.hashCode())
    }
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        Log.e(TAG,"onSaveInstanceState: " + this.hashCode())
    }

    fun hideMenu() {
        // Closes the title-bar menu if it exists and is open.
        tagPopubWindow?.dismiss()
    }
}
