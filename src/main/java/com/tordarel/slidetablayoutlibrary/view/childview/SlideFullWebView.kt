/*
 * Hosts a WebView, inflated from layout_webview_content into this LinearLayout, and connects it
 * both to page script and to the platform file picker. Only the BowClientInfo constructor calls
 * initWebView, which configures settings, installs the chrome and view clients, and registers an
 * EmpInterface under the script name Emp. That interface is backed by a DataCallBack that can read
 * the current URL or step back in history. When a page asks for a file, onShowFileChooser joins
 * the requested MIME types into one semicolon-separated string and launches either a capture
 * intent or a content chooser through the hosting Activity. The attribute constructors never
 * assign webView, so loadUrl may only follow the BowClientInfo constructor.
 */
package com.tordarel.slidetablayoutlibrary.view.childview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack
import com.tordarel.slidetablayoutlibrary.interfaces.DataCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.EmpInterface
import com.tordarel.slidetablayoutlibrary.utils.ToastUtils

import java.io.File
import java.io.IOException
import java.util.Hashtable

class SlideFullWebView:LinearLayout {
    /**
     * Every chooser and capture launch uses this code, so the hosting Activity receives all of
     * their results under it.
     */
    private val REQUEST_CODE_FILE_CHOOSER = 1
    /**
     * Assigned only in initWebView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private var bowClientInfo : BowClientInfo? = null

    /**
     * Passes a null AttributeSet to LinearLayout and builds the WebView immediately, so the view
     * is usable as soon as it is constructed.
     */
    constructor(context: Context, bowClientInfo : BowClientInfo):super(context,null){
        this.bowClientInfo = bowClientInfo
        initWebView()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }
    private var isIntercepted: Boolean = false

    fun initWebView(){
        // Because this view is passed as root, the layout is attached to it and inflate returns
        // this view, so findViewById searches the new children.
        var inflate = inflate(context, R.layout.layout_webview_content, this)
        webView = inflate.findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true;
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.defaultTextEncodingName = "utf-8"
        // Pages and servers see the platform's default agent followed by this fixed suffix.
        webView.settings.userAgentString = webView.settings.userAgentString + " BOW-V1"
        initWebChromeClient()
        initWebViewClient()
        ToastUtils.showToastAtCenter(context, "native")
        // Every member reads webView, which is why the object is created only after the assignment
        // above.
        var callback = object :DataCallBack{
            override fun callBack(state: Int, methodName: String, response: String) {
                webView.loadUrl("")
            }

            override fun getUrl(param: CallBack) {
                try {
                    if (webView!= null){
                        // post runs the read on the view's thread, where WebView methods must be
                        // called, so param receives the URL after getUrl has already returned.
                        webView.post(Runnable { param.onSuccess(webView.url!!) });
                    }
                }catch (e:Exception){

                }
            }

            override fun goBack() {
                // Does nothing when there is no history to return to.
                val canGoBack = webView.canGoBack()
                if (canGoBack) {
                    webView.goBack()
                }
            }

            //本地接口和处理和h5的交互
            override var jsMethodMap = Hashtable<Int, String>()
            //native存储请求参数，在h5回调时使用
            override var stashMethodRespMap = Hashtable<String, String>()
            // Always null, so this callback never has a parent.
            override val parentCallBack: DataCallBack?
                get() = null

        }
        val empInterface = EmpInterface(context, "native",callback)
        // Methods of EmpInterface annotated for script become callable from pages as window.Emp,
        // starting with the next page load.
        webView.addJavascriptInterface(empInterface, "Emp")
    }

    fun loadUrl(url:String){
        webView.loadUrl(url)
    }


    private fun initWebViewClient() {
        // Setting any WebViewClient keeps link navigation inside this WebView rather than handing
        // it to another app.
        val webViewClient: WebViewClient = object : WebViewClient() {}
        webView!!.webViewClient = webViewClient
    }

    private fun initWebChromeClient() {
        val webChromeClient: WebChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri?>?>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                var acceptTypes = arrayOf<String>()
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    acceptTypes = fileChooserParams.acceptTypes
                }
                var acceptType = ""
                // Joins the types with semicolons; for example ["image/png", "image/jpeg"] becomes
                // "image/png;image/jpeg", and an empty array leaves the string empty.
                for (x in acceptTypes.indices) {
                    if (x == 0) acceptType += acceptTypes[x] else acceptType += ";" + acceptTypes[x]
                }
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    val permissions = arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    // When the page named no types, images are assumed.
                    if (acceptType != "") {
                        openCaptureChooserActivity(
                            acceptType,
                            fileChooserParams.mode,
                            fileChooserParams.isCaptureEnabled
                        )
                    } else {
                        openCaptureChooserActivity(
                            "image/*",
                            fileChooserParams.mode,
                            fileChooserParams.isCaptureEnabled
                        )
                    }
                } else {
                    if (acceptType != "") {
                        openImageChooserActivity(acceptType)
                    } else {
                        openImageChooserActivity("image/*")
                    }
                }
                // Returning true tells WebView that this client has taken over the request.
                return true
            }
        }
        webView!!.webChromeClient = webChromeClient
    }

    /**
     * Requires context to be an Activity; any other context makes the cast throw
     * ClassCastException before anything launches.
     */
    private fun openImageChooserActivity(mimeType: String?) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = mimeType
        (context as Activity).startActivityForResult(
            Intent.createChooser(intent, "Image Chooser"),
            REQUEST_CODE_FILE_CHOOSER
        )
    }

    private fun openCaptureChooserActivity(
        mimeType: String,
        mode: Int,
        isCaptureEnabled: Boolean
    ) {
        var takeCaptureIntent: Intent? = null
        takeCaptureIntent = if (mimeType.indexOf("video/") == 0) {
            Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        } else {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        }
        // A temp file is attempted only when some installed app can handle the capture intent.
        if (takeCaptureIntent!!.resolveActivity(context.packageManager) != null) {
            var captureTempFile: File? = null
            try {
                captureTempFile = if (mimeType.indexOf("video/") == 0) {
                    createCameraTempFile(".mp4")
                } else {
                    createCameraTempFile(".jpg")
                }
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }

        }
        // With capture enabled the camera app opens directly; otherwise a GET_CONTENT chooser
        // opens with the capture intent offered as an extra entry.
        if (isCaptureEnabled) {
            (context as Activity).startActivityForResult(
                takeCaptureIntent,
                REQUEST_CODE_FILE_CHOOSER
            )
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = if (mimeType.contains(";")) "*/*" else mimeType
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType.split(";").toTypedArray())
            // Multiple selection is allowed only when the page asked for MODE_OPEN_MULTIPLE.
            intent.putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE,
                mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
            )
            val chooserIntent = Intent.createChooser(intent, "pick camera")
            // EXTRA_INITIAL_INTENTS places the capture intent in the chooser next to the apps that
            // can supply content.
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                arrayOf<Parcelable>(takeCaptureIntent)
            )
            (context as Activity).startActivityForResult(
                chooserIntent,
                REQUEST_CODE_FILE_CHOOSER
            )
        }
    }

    @Throws(IOException::class)
    private fun createCameraTempFile(suffix: String): File {
        // Files are created in the app's private filesDir, and createTempFile adds its own unique
        // part after the timestamp prefix, so two calls in the same millisecond still get distinct
        // names.
        return File.createTempFile(
            "cameratempfile_" + System.currentTimeMillis(),
            suffix,
            context.filesDir
        )
    }

    private var mUploadCallBack: ValueCallback<Uri?>? = null
    private var mUploadCallBackAboveL: ValueCallback<Array<Uri?>?>? = null
    private var mCameraFilePath: String? = null
}
