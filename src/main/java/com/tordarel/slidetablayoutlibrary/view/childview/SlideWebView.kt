/*
 * Hosts a WebView in a slide-up panel: it loads a themed page, links the page's JavaScript to
 * native code and routes links and file pickers to other apps. Only the constructor that takes a
 * WebCallBack runs initWebView; it inflates the layout, applies WebView settings, installs the
 * chrome and view clients, then registers an EmpInterface under the name "Emp" wrapping a
 * DataCallBack. JavaScript requests reach that DataCallBack, which switches to the main thread and
 * answers by evaluating EmpCallback(...) in the page. Closing is left to the host, which receives
 * the string "closeWeb". loadPageWithColor and refresh read the gray flag and theme color from
 * SlideTabLayoutManager and put them into the page URL.
 */
package com.tordarel.slidetablayoutlibrary.view.childview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.annotation.RequiresApi

import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack
import com.tordarel.slidetablayoutlibrary.interfaces.DataCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.EmpInterface
import com.tordarel.slidetablayoutlibrary.utils.DataCheckUtil
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager
import com.tordarel.slidetablayoutlibrary.view.BottomSlideView

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.HashMap
import java.util.Hashtable

/**
 * A LinearLayout whose content comes from R.layout.layout_webview_content; webView is lateinit and
 * is set only inside initWebView.
 */
class SlideWebView : LinearLayout {

    //负责与js交互
    lateinit var webView : WebView
    //空白区域，点击关闭页面
    var webSpace : View? = null
    /**
     * Request code passed to every startActivityForResult call here, so the hosting Activity gets
     * picker and camera results under this code.
     */
    private val REQUEST_CODE_FILE_CHOOSER = 1
    /**
     * Set by getDomain on every http(s) navigation that is not the special prefix, and sent as the
     * Referer header when that prefix is loaded; an empty string until the first such navigation.
     */
    private var lastUrlDomain = ""
    //主题颜色
    var themeColor = Color.WHITE
    //是否黑白化
    private var isGray = 0
    /**
     * Only the WebCallBack constructor sets this; with the other constructors it stays null and
     * every "closeWeb" notice is dropped by the ?. calls.
     */
    private var callback : WebCallBack? = null
    /*5.0以前的图片上传回调*/
    private var mUploadCallBack: ValueCallback<Uri>? = null
    /*5.0以后的图片上传回调*/
    private var mUploadCallBackAboveL: ValueCallback<Array<Uri>>? = null
    /*图片拍照的时候生成的临时图片地址*/
    private var mCameraFilePath: String? = null
    /*是否拦截webview的返回事件*/
    private var isIntercepted : Boolean = false
    //给js交互的回调
    private var empCallback : DataCallBack? = null

    /**
     * The XML-inflation constructors do not call initWebView, so webView stays uninitialized until
     * the owner calls it, and reading webView before that throws.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        0
    )
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Passes null attributes to LinearLayout, keeps the host callback, then builds the whole
     * WebView at once; callback must be set first because the click listeners installed in
     * initWebView use it.
     */
    constructor(context: Context, bowClientInfo: BowClientInfo, callBack: WebCallBack) : super(context, null){
        callback = callBack
        initWebView()
    }

    fun isGray(): Int {
        return isGray
    }

    /**
     * Only stored here; loadPageWithColor and refresh overwrite it with the manager's value before
     * building a URL.
     */
    fun setGray(isGray:Int) {
        this.isGray = isGray
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initWebView(){
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // findViewById calls below search the inflated children.
        val view = LinearLayout.inflate(context, R.layout.layout_webview_content, this)
        webView = view.findViewById(R.id.webview)
        webSpace = view.findViewById(R.id.web_space)
        //设置阻止上下拉效果
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        // The blank area's height is one eighth of the screen height plus the bottom margin and
        // navigation bar height, e.g. 2400 px screen, 40 px margin, 120 px bar gives 300 + 40 +
        // 120 = 460 px; integer division drops fractions, and nothing is set if the view has no
        // layout params yet.
        val params = webSpace?.layoutParams
        //设置弹框不占全屏的1/8,需要加上屏幕边距的高度，导航栏的高度
        params?.height = ScreenUtil.getInstance().getScreenHeight(context) * 1 / 8 + ScreenUtil.getInstance().getBottiomMargin() +
                ScreenUtil.getInstance().getNavigationBarHeight()
        //设置若支持js功能
        webView.settings.javaScriptEnabled = true
        //设置适应屏幕
        webView.settings.useWideViewPort = true
        // Works with useWideViewPort so wide pages start zoomed out to fit the view width.
        webView.settings.loadWithOverviewMode = true

        //设置插件支持
        webView.settings.pluginState = WebSettings.PluginState.ON
        //设置可以支持缩放
        webView.settings.setSupportZoom(true)
        //设置出现缩放工具
        webView.settings.builtInZoomControls = true
        // Pinch zoom stays on through builtInZoomControls, but the on-screen zoom buttons are
        // hidden.
        webView.settings.displayZoomControls = false
        //设置缓存模式，不使用缓存，只从网络获取
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //设置可以访问文件
        webView.settings.allowFileAccess = true
        //设置支持本地存储
        webView.settings.domStorageEnabled = true
        //设置支持数据库存储
        webView.settings.databaseEnabled = true
        //设置是否开启应用程序缓存API，默认为false
        //设置渲染的优先级
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //设置window.open()打开新窗口
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        //设置自动加载图片
        webView.settings.loadsImagesAutomatically = true
        //设置默认编码
        webView.settings.defaultTextEncodingName = "utf-8"
        //添加UA
        val settings = webView.settings
        // Appends one space and then the plugin identity and system id joined with no separator,
        // so the page can recognise this host from the user agent.
        val ua = settings.userAgentString + " " + DevUtils.getInstance().getPluginIdentity(context) + DevUtils.getInstance().getSysId()
        webView.settings.userAgentString = ua

        // Both clients are installed before the JS bridge so navigation and file-chooser handling
        // are ready before any page loads.
        initWebChromeClient()
        initWebViewClient()
        // Bridge target handed to both DataCheckUtil and EmpInterface; its replies always go back
        // through the page's global EmpCallback function.
        empCallback = object : DataCallBack {
            override var stashMethodRespMap: Hashtable<String, String> = Hashtable()
            override var jsMethodMap: Hashtable<Int, String> = Hashtable()

            /**
             * js 过来的回调
             */
            override fun callBack(msgId: Int, methodName: String, response: String) {
                // JavaScript interface methods are called on a WebView background thread, and
                // WebView must be used from the main thread, so the work is posted to the main
                // looper.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post(Runnable {
                    //只回复插件域名下的页面，跳转到其它站点的页面收不到回调
                    if (TextUtils.isEmpty(webView.url) || !DevUtils.getInstance().isValidityUrl(webView.url)) {
                        // A reply is sent only while the current URL is non-empty and passes
                        // isValidityUrl; requests from other sites get no answer at all.
                        return@Runnable
                    }
                    // Three names are handled and return early, one is answered with a computed
                    // value, and every other name falls through to the generic echo below.
                    when(methodName){
                        "closePage" ->{
                            //关闭页面
                            callback?.callback("closeWeb")
                            return@Runnable
                        }

                        "setUpStatusBarColor" ->{
                            //设置顶部导航栏颜色，这里不处理
                            return@Runnable
                        }

                        "setUpNavigationBarInfo" ->{
                            //设置底部导航栏颜色，这里不处理
                            return@Runnable
                        }

                        //返回超市是否展开 0 隐藏，1展开
                        "isPostalSupermarketVisible" ->{
                            // Example: msgId 5 while the view is visible gives
                            // EmpCallback('5','isPostalSupermarketVisible','{"retCode":"1","retMsg":"超市展开"}').
                            val report = "EmpCallback('" + msgId + "','" +
                                    methodName + "','" +
                                    (if (isViewDisplay())
                                        "{\"retCode\":\"1\",\"retMsg\":\"超市展开\"}"
                                    else
                                        "{\"retCode\":\"0\",\"retMsg\":\"超市隐藏\"}") +
                                                "')"
                            webView?.evaluateJavascript(report, null)
                            return@Runnable
                        }
                    }
                    // Backslashes are escaped first so the backslashes added for quotes and line
                    // breaks are not doubled; e.g. a'b becomes a\'b, and a newline becomes \n, so
                    // the text stays inside one single-quoted JS argument.
                    val report = "EmpCallback('" + msgId + "','" +
                            methodName + "','" +
                            response.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r") +
                            "')"
                    webView?.evaluateJavascript(report, null)
                })
            }

            /**
             * 获取当前webview的链接
             */
            override fun getUrl(param: CallBack) {
                // The URL is delivered later on the UI thread through param.onSuccess, not as a
                // return value.
                try {
                    if (webView != null){
                        webView.post(Runnable {
                            param.onSuccess(webView.url!!)
                        })
                    }
                }catch (e : Exception){

                }
            }

            /**
             * 返回上一页，无法返回时关闭页面
             */
            override fun goBack() {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post(Runnable {
                    // Steps back in WebView history when possible; with no history left it asks
                    // the host to close the panel instead.
                    if (webView?.canGoBack()!!) {
                        webView?.goBack()
                    } else {
                        callback?.callback("closeWeb")
                    }
                })
            }

            /**
             * 父类回调，这里没有
             */
            override val parentCallBack: DataCallBack?
                get() = null

        }
        //给Js传值类
        DataCheckUtil.getInstance().setYzcsDataCallBack(empCallback)
        //EmpInterface js交互类，需要UI上展示的，可以从这里过掉
        val ei = EmpInterface(context,"native",empCallback!!)
        //这个为js调用的java类，不可更改名称
        webView.addJavascriptInterface(ei,"Emp")

        // Tapping the blank strip above the web content closes the panel through the host
        // callback.
        webSpace?.setOnClickListener {
            callback?.callback("closeWeb")
        }

        // Closing on a click of the WebView itself also goes through the host callback, which only
        // reacts to "closeWeb" as far as this class sends it.
        webView.setOnClickListener {
            callback?.callback("closeWeb")
        }
    }
    private fun initWebViewClient() {
        if (webView != null) {
            //设置webview的 WebViewClient 类
            webView.webViewClient = object : WebViewClient() {
                // Returning true means the WebView does not load the URL itself; http(s) links are
                // loaded in place, and any other scheme is handed to another app.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    var result : Boolean
                    //返回true表示由应用自己处理该链接，webview不再加载
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // URLs with this hard-coded prefix are reloaded with a Referer header
                        // holding the domain of the last ordinary http(s) page.
                        if (url.startsWith("https://wx.tenpay.com")) {
                            val extraHeaders: MutableMap<String, String> =
                                HashMap()
                            extraHeaders["Referer"] = lastUrlDomain
                            view.loadUrl(url, extraHeaders)
                            result = true
                        } else {
                            // A null hit-test result means the navigation did not come from a tap
                            // on page content, so the URL is loaded explicitly and the default
                            // handling is skipped.
                            lastUrlDomain = getDomain(url)
                            val hit = view.hitTestResult
                            if (!TextUtils.isEmpty(url) && hit == null) {
                                view.loadUrl(url)
                                return true
                            }
                            // The default implementation returns false here, so the WebView loads
                            // the link as usual.
                            result = super.shouldOverrideUrlLoading(view, url)
                        }
                    } else {
                        //判断是否安装百度
                        if (url.startsWith("bdapp:")) {
                            // For these two scheme prefixes, a missing target package opens its
                            // store page instead of trying the link.
                            if (!isPkgInstalled("com.baidu.BaiduMap")) {
                                launchAppDetail("com.baidu.BaiduMap")
                                return true
                            }
                        }
                        if (url.startsWith("psbc:")) {
                            if (!isPkgInstalled("com.yitong.mbank.psbc")) {
                                launchAppDetail("com.yitong.mbank.psbc")
                                return true
                            }
                        }
                        // Every other non-http scheme is sent to ACTION_VIEW; true is returned
                        // even when no app handles it, so the WebView never tries to render the
                        // scheme itself.
                        result = try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            context.startActivity(intent)
                            true
                        } catch (e: ActivityNotFoundException) {
                            val ex = e.message
                            true
                        }
                    }
                    return result
                }

                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    super.onPageStarted(view, url, favicon)
                }

                // Focus is requested after each load so page inputs can take keyboard input
                // without an extra tap.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (webView != null) {
                        webView.requestFocus()
                    }
                }

                // Only status 500 swaps in the local failure page; about:blank is loaded first so
                // the default error page does not show, and other HTTP errors keep the page as
                // served.
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    val statusCode = errorResponse?.statusCode
                    if (null != statusCode && 500 == statusCode) {
                        view?.loadUrl("about:blank") // 避免出现默认的错误界面

                        view?.loadUrl("file:///android_asset/html/failure.html")
                    }
                }

                // Only main-frame failures replace the page; failed images, scripts and other
                // sub-resources leave it unchanged.
                @RequiresApi(Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    if (request != null && request.isForMainFrame()) {
                        view?.loadUrl("about:blank") // 避免出现默认的错误界面

                        view?.loadUrl("file:///android_asset/html/failure.html")
                    }
                }
            }
        }
    }
    private fun initWebChromeClient() {
        val mWebChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Starts empty so the first type is appended without a leading separator.
                var acceptTypes: String? = ""

                val types = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileChooserParams.acceptTypes
                } else {
                    arrayOf()
                }
                for ((index, value) in types.withIndex()) {
                    if (index == 0) {
                        acceptTypes += value
                    } else {
                        acceptTypes = "$acceptTypes;$value"
                    }
                }
                // From API 21 the capture-capable chooser is used, honoring the page's selection
                // mode and capture flag; older versions get the plain content picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val permissions = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    if (acceptTypes != "") {
                        openCaptureChooserActivity(acceptTypes!!, fileChooserParams.mode, fileChooserParams.isCaptureEnabled)
                    } else {
                        openCaptureChooserActivity("image/*",fileChooserParams.mode, fileChooserParams.isCaptureEnabled)
                    }
                } else {
                    if (acceptTypes != "") {
                        openImageChooserActivity(acceptTypes!!)
                    } else {
                        openImageChooserActivity("image/*")
                    }
                }
                return true
            }
        }
        webView.webChromeClient = mWebChromeClient
    }
    /**
     * The context must be an Activity or the cast throws; the result goes to that Activity's
     * onActivityResult under REQUEST_CODE_FILE_CHOOSER.
     */
    private fun openImageChooserActivity(mimeType: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = mimeType
        (context as Activity).startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_FILE_CHOOSER)
    }
    private fun openCaptureChooserActivity(mimeType: String, mode: Int, captureEnabled: Boolean) {
        val i = if(mimeType.indexOf("video/")==0){
            Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        }else{
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        }
        // A temp file is created only when some app can handle the capture intent; an IOException
        // is printed and the chooser still opens.
        if (i.resolveActivity(context.packageManager) != null) {
            try {
                if (mimeType.indexOf("video/")==0){
                    createCameraTempFile(".mp4")
                }else{
                    createCameraTempFile(".jpg")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // With capture enabled the camera starts directly; otherwise a picker is shown with the
        // camera intent added as an extra initial choice, and multiple selection is allowed only
        // for MODE_OPEN_MULTIPLE.
        if (captureEnabled) {
            (context as Activity).startActivityForResult(i, REQUEST_CODE_FILE_CHOOSER)
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = mimeType
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
            val i2 = Intent.createChooser(intent, "pick camera")
            i2.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(i))
            (context as Activity).startActivityForResult(i2, REQUEST_CODE_FILE_CHOOSER)
        }
    }
    @Throws(IOException::class)
    private fun createCameraTempFile(suffix: String): File {
        // The name is prefixed with the current millis, and createTempFile adds its own unique
        // part, so repeated calls never clash; files go in the app's private files directory.
        return File.createTempFile("cameratempfile_" + System.currentTimeMillis(), suffix, context.filesDir)
    }

    /**
     *加载页面
     */
    fun loadPageWithColor(){
        //参数封装到页面的？后面
        isGray = SlideTabLayoutManager.getInstance().isGray()
        themeColor = SlideTabLayoutManager.getInstance().getThemeColor()
        var url = DevUtils.getInstance().webHost() + "/#/Level1PageIndex?isGray=" + isGray + "&themeColor=" + themeColor

        // In DEV mode a non-empty localshopHost replaces the normal host while keeping the same
        // route and query.
        if (DevUtils.getInstance().mode === BottomSlideView.EnvironmentMode.DEV) {//开发模式
            if (!TextUtils.isEmpty(DevUtils.getInstance().localshopHost)) {
                url = DevUtils.getInstance().localshopHost + "/#/Level1PageIndex?isGray=" + isGray + "&themeColor=" + themeColor
            }
        }
        webView.loadUrl(url)
    }

    /**
     * Reads the asset line by line and returns true on the first line containing searchString; a
     * missing asset or read error gives false.
     */
    private fun checkJsFileForString(jsFileName: String, searchString: String): Boolean {
        val aManager: AssetManager? = context.assets
        try {
            val inputStream: InputStream? = aManager?.open(jsFileName)

            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                if (line!!.contains(searchString)) {
                    return true
                }
            }
        } catch (e: IOException) {
        }
        return false
    }

    fun refresh() {
        // With unchanged theme values the page is only asked to refresh itself through EmpCallback
        // with message id 100, and nothing is reloaded.
        if(isGray == SlideTabLayoutManager.getInstance().isGray() && themeColor == SlideTabLayoutManager.getInstance().getThemeColor()){//参数未变，只通知页面刷新
            webView.evaluateJavascript("EmpCallback(100,'reloadEvent',null)", null)
        }else{//参数改变，带上新参数重新加载页面
            themeColor = SlideTabLayoutManager.getInstance().getThemeColor()
            isGray = SlideTabLayoutManager.getInstance().isGray()
            //参数封装到页面的？后面
            val url = DevUtils.getInstance().webHost() + "/#/Level1PageIndex?isGray=" + isGray + "&themeColor=" + themeColor

            // A timestamp is added before the hash so the new URL differs from the current one and
            // forces a real load, which the delayed reload then repeats one second later.
            val newUrl = parseRouter(url)
            webView.loadUrl(newUrl)
            postDelayed({       //调起刷新
                webView.reload()
            }, 1000)
        }
    }

    fun parseRouter(page: String): String {
        val uri = Uri.parse(page)
        val fragment = uri.fragment //得到fragment 就是哈希后面的内容
        val query = uri.query //得到参数
        var newUrl: String? = null
        if (fragment != null) {
            var separator = "?"
            if (fragment.contains("?")) {
                separator = "&"
            }
            if (query != null) {
                newUrl = page.substring(0, page.indexOf("#")) + "&time=" + System.currentTimeMillis() + "#" + fragment + separator
            } else {
                newUrl = page.substring(0, page.indexOf("#")) + "?time=" + System.currentTimeMillis() + "#" + fragment + separator
            }
        }
        return newUrl!!
    }

    fun getDomain(url: String): String {
        var index = 0
        var count = 0
        for (i in 0 until url.length) {
            if (url[i] == '/') {
                count++
                if (count == 3) { //第3个/
                    index = i
                    break
                }
            }
        }
        return url.substring(0, index)
    }

    //判断app是否安装
    fun isPkgInstalled(pkgName: String): Boolean {
        var pi: PackageInfo? = null
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is caught
            // and leaves pi null, so the result is false.
            pi = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return pi != null
    }
    fun launchAppDetail(appPkg: String) {
        var marketPkg = "com.tencent.android.qqdownloader"
        val marketHuawei = "com.huawei.appmarket"
        val marketXiaoMi = "com.xiaomi.market"
        val marketQHStore = "com.qihoo.appstore"
        val marketBaidu = "com.baidu.appsearch"
        val market91 = "com.hiapk.marketpho"
        val marketWandoujia = "com.wandoujia.phoenix2"
        val marketGg = "cn.goapk.market"
        try {
            //后面已安装的商店优先
            if (!isPkgInstalled("com.tencent.android.qqdownloader")) marketPkg = ""
            if (isPkgInstalled("com.huawei.appmarket")) marketPkg = marketHuawei
            if (isPkgInstalled("com.xiaomi.market")) marketPkg = marketXiaoMi
            if (isPkgInstalled("com.qihoo.appstore")) marketPkg = marketQHStore
            if (isPkgInstalled("com.baidu.appsearch")) marketPkg = marketBaidu
            if (isPkgInstalled("com.hiapk.marketpho")) marketPkg = market91
            if (isPkgInstalled("com.wandoujia.phoenix2")) marketPkg = marketWandoujia
            if (isPkgInstalled("cn.goapk.market")) marketPkg = marketGg
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK is added because the context may not be an Activity; any failure to start
            // is swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            //"本机没有找到可以使用的应用商店"
            return
        }
    }
    //接口
    interface WebCallBack{
        /**
         * Receives named requests from this view; the only value sent here is "closeWeb", from the
         * close paths.
         */
        fun callback(method : String)
    }

    /**
     * 判断view是否显示
     */
    fun isViewDisplay() : Boolean{
        val rect = Rect()
        // True when any part of this view is on screen, which the bridge reports as retCode 1 for
        // isPostalSupermarketVisible.
        return getGlobalVisibleRect(rect)
    }

    fun addAct(){

    }
}
