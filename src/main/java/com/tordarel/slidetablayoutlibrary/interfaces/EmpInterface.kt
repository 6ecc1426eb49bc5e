/*
 * Bridges JavaScript calls from a web page into native Android work and sends the results back to
 * the page. Each @JavascriptInterface method gets a numeric id from the page and usually registers
 * it with a method name through dataCallBack.add. It later answers by passing that same id and a
 * JSON string to dataCallBack.sendJSData. Work is done inline, forwarded to the host app through
 * clientInfo.sendWebMethodToApp, or handed to a callback object through dataCallBack.getUrl or
 * LoginUtil. The permission-gated calls cast context to SlideWebActivity, so the bridge must be
 * built with that activity as its context.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.pms.PermissionUtils
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.GPSUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager
import com.tordarel.slidetablayoutlibrary.utils.ToastUtils
import com.tordarel.slidetablayoutlibrary.utils.media.Record

/**
 * js 调用 native api
 */
class EmpInterface(val context: Context, private val appType: String, val dataCallBack : DataCallBack) {

    val TAG = "EmpInterface"
    /**
     * Read once when the bridge is built; if it is null, every forwarding call (share,
     * openMiniProgram, scan, native pay) does nothing and the page gets no reply.
     */
    private val clientInfo: BowClientInfo? = SlideTabLayoutManager.getInstance().bowClientInfo
    /**
     * One Record per bridge, so startRecord, isRecord and completeRecord all act on the same
     * recording state.
     */
    private val record: Record? = Record()

    /**
     * Replies with retCode 1 and a latLng string, either at once when fine location is already
     * granted or later from the permission handler; a denial replies with retCode -4.
     */
    @JavascriptInterface
    fun locate(id: Int){
        dataCallBack.add(id, "locate")
        /**
         * The handler is stored on the shared DevUtils singleton and replaces any earlier one, so
         * it must be set before permissions are requested; a later locate or startRecord call
         * overwrites it before an older request is answered.
         */
        DevUtils.getInstance().callbacks = object: PermissionUtils.PermissionCallbacks {
            override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
                (context as SlideWebActivity).hidePop()
                // When only some permissions are granted, the pop is hidden but the page gets no
                // reply for this id.
                if (isAllGranted) {
                    val location = GPSUtils(context as SlideWebActivity).location
                    val gcj02ToBD = GPSUtils.wgs2bd(location.latitude, location.longitude)
                    // Elements 0 and 1 of the converted array are joined with a comma: 39.91 and
                    // 116.41 give latLng "39.91,116.41".
                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"latLng\":\"${gcj02ToBD[0]},${gcj02ToBD[1]}\"}")
                }
            }

            override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                ToastUtils.showToast(context, "定位权限未开启，请在系统设置-应用管理中开启位置信息访问权限，再尝试进入页面")
                (context as SlideWebActivity).hidePop()
                dataCallBack.sendJSData(id, "{\"retCode\":\"-4\",\"retMsg\":\"网页方法调用未授权\"}")
            }

        }
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!PermissionUtils.hasPermissions(context, *perms)) {
            (context as SlideWebActivity).showPop("定位权限使用说明",
                "开启后可以向用户展示周边服务及热门活动")
            // The request runs 300 ms later on the main looper, after showPop has been called,
            // while the page waits for the permission handler to reply.
            Handler(Looper.getMainLooper()).postDelayed({
                PermissionUtils.requestPermissions(context as Activity, 0x111, perms)
            }, 300)
        }else {
            val location = GPSUtils(context as SlideWebActivity).location
            val gcj02ToBD = GPSUtils.wgs2bd(location.latitude, location.longitude)
            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"latLng\":\"${gcj02ToBD[0]},${gcj02ToBD[1]}\"}")
        }
    }

    /**
     * Adds type and scene to the page's JSON before forwarding, so keys of those names sent by the
     * page are overwritten; the host's reply string goes back to the page unchanged.
     */
    @JavascriptInterface
    fun share(id: Int, type: Int, scene: String, data: String){
        dataCallBack.add(id, "share")
        val jsonObject = JSON.parseObject(data)
        jsonObject.put("type", type)
        jsonObject.put("scene", scene)
        clientInfo?.sendWebMethodToApp("share", jsonObject.toJSONString(), object : WebCallBack{
            override fun callBack(methodName: String, s: String) {
                dataCallBack.sendJSData(id, s)
            }
        })
    }

    /**
     * Forwards dataArgs unchanged; the id is never registered and the empty callback means the
     * page never gets a reply.
     */
    @JavascriptInterface
    fun openMiniProgram(id: Int, dataArgs: String){
        clientInfo?.sendWebMethodToApp("openMiniProgram", dataArgs, object : WebCallBack{
            override fun callBack(methodName: String, data: String) {
            }
        })
    }

    @JavascriptInterface
    fun scan(id: Int){
        dataCallBack.add(id, "scan")
        clientInfo?.sendWebMethodToApp("scan", "{}", object : WebCallBack{
            override fun callBack(methodName: String, data: String) {
                dataCallBack.sendJSData(id, data)
            }
        })
    }

    /**
     * Only appType "native" forwards the payment; for "peldelia" or any other value the id is
     * registered but nothing is sent back.
     */
    @JavascriptInterface
    fun pay(id: Int, type: String, data: String){
        dataCallBack.add(id, "pay")
        when(appType){
            "peldelia" -> {

            }
            "native" -> {
                val jsonObject = JSON.parseObject(data)
                jsonObject.put("type", type)
                clientInfo?.sendWebMethodToApp("pay", jsonObject.toJSONString(), object : WebCallBack{
                    override fun callBack(methodName: String, s: String) {
                        dataCallBack.sendJSData(id, s)
                    }
                })
            }
        }
    }

    /**
     * Unlike locate, the permission request is made at once with no delay, and the grant path
     * passes a different callback class than the already-granted path.
     */
    @JavascriptInterface
    fun startRecord(id: Int){
        dataCallBack.add(id, "startRecord")
        DevUtils.getInstance().callbacks = object: PermissionUtils.PermissionCallbacks {
            override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
                (context as SlideWebActivity).hidePop()
                if (isAllGranted) {
                    record?.startRecord(context, EmpStartRecordGrantedCallBack(id, this@EmpInterface))
                }
            }

            override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                ToastUtils.showToast(context, "录音权限未开启，请在系统设置-应用管理中开启录音访问权限，再尝试进入页面")
                (context as SlideWebActivity).hidePop()
                dataCallBack.sendJSData(id, "{\"retCode\":\"-4\",\"retMsg\":\"网页方法调用未授权\"}")
            }

        }
        // All three permissions must be granted; a partial grant hides the pop and sends no reply.
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        if (!PermissionUtils.hasPermissions(context, *perms)) {
            (context as SlideWebActivity).showPop("录音权限使用说明",
                "开启后用户可以使用语音搜索服务")
            PermissionUtils.requestPermissions(context as Activity, 0x111, perms)
        }else{
            record?.startRecord(context, EmpStartRecordCallBack(id, this))
        }
        when(appType){
            "peldelia" -> {

            }
            "native" -> {

            }
        }
    }

    /**
     * Replies retCode 1 while the shared Record reports recording and retCode 0 otherwise.
     */
    @JavascriptInterface
    fun isRecord(id: Int){
        dataCallBack.add(id, "isRecord")
        when(appType){
            "peldelia" -> {

            }
            "native" -> {

            }
        }
        val isRecord = record?.isRecord
        if (isRecord!!) {
            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"正在录音\"}")
        } else {
            dataCallBack.sendJSData(id, "{\"retCode\":\"0\",\"retMsg\":\"未在录音\"}")
        }
    }

    /**
     * Stops the shared recording and returns its processed result inside the result field of a
     * retCode 1 reply.
     */
    @JavascriptInterface
    fun completeRecord(id: Int){
        dataCallBack.add(id, "completeRecord")
        when(appType){
            "peldelia" -> {

            }
            "native" -> {

            }
        }
        val jsonStr = DevUtils.getInstance().processingStr(record?.stopRecord())
        // jsonStr is placed directly between quotes, so the reply is valid JSON only if
        // processingStr leaves no unescaped quotes in it.
        val returnString = "{\"retCode\":\"1\",\"retMsg\":\"结束录音\",\"result\":\"${jsonStr}\"}"
        Log.e("EMP", jsonStr)
        Log.e("EMP", returnString)
        dataCallBack.sendJSData(id, returnString)
    }

    /**
     * Like several calls below, this only registers the id and passes a callback holding the id
     * and this bridge to dataCallBack.getUrl, which sends the reply.
     */
    @JavascriptInterface
    fun getBindAppAndClientCode(id: Int) {
        dataCallBack.add(id, "getBindAppAndClientCode")
        dataCallBack.getUrl(BindAppAndClientCodeCallBack(id, this))
    }

    @JavascriptInterface
    fun refresh(id: Int){
        dataCallBack.add(id, "refresh")
        when(appType){
            "peldelia" -> {

            }
            "native" -> {

            }
        }
    }

    /**
     * The appType branches are empty, so every app type registers the id and defers to
     * EmpOpenWindowCallBack with the requested url.
     */
    @JavascriptInterface
    fun openNewWindow(id: Int, url: String){
        when(appType){
            "peldelia" -> {
                
            }
            "native" -> {

            }
        }
        dataCallBack.add(id, "openNewWindow")
        dataCallBack.getUrl(EmpOpenWindowCallBack(id, this, url))
    }

    @JavascriptInterface
    fun getToken(id: Int) {
        dataCallBack.add(id, "getToken")
        dataCallBack.getUrl(EmpInterfaceGetTokenCallBack(id, this))
    }

    /**
     * Answers this id with content unchanged, then stores the same content under the key
     * "openNewWindow" through the string overload of add.
     */
    @JavascriptInterface
    fun closePage(id: Int, content: String){
        dataCallBack.add(id, "closePage")
        dataCallBack.sendJSData(id, content)
        dataCallBack.add("openNewWindow", content)
    }

    /**
     * Registers no id and sends no reply; only tells dataCallBack to go back.
     */
    @JavascriptInterface
    fun goBack(id: Int) {
        dataCallBack.goBack()
    }

    /**
     * This and setUpStatusBarColor echo their argument back as the reply for the id.
     */
    @JavascriptInterface
    fun setUpNavigationBarInfo(id: Int, navigationBarInfo: String){
        dataCallBack.add(id, "setUpNavigationBarInfo")
        dataCallBack.sendJSData(id, navigationBarInfo)
    }

    @JavascriptInterface
    fun initRightMenus(id: Int, navigationBarInfo: String) {

    }

    @JavascriptInterface
    fun setUpStatusBarColor(id: Int, barColor: String){
        dataCallBack.add(id, "setUpStatusBarColor")
        dataCallBack.sendJSData(id, barColor)
    }

    /**
     * Stores the targets in LoginUtil and clears the scene code. With no token it starts the login
     * flow with a callback that keeps the targets; otherwise it asks for a temporary auth code at
     * once.
     */
    @JavascriptInterface
    fun getClientCodeH5(id: Int, targetBoardSysId: String, targetChannelType: String) {
        dataCallBack.add(id, "getClientCodeH5")
        LoginUtil.getInstance().setTargetBoardSysId(targetBoardSysId)
        LoginUtil.getInstance().setTargetChannelType(targetChannelType)
        LoginUtil.getInstance().setSceneCode("")
        //判断用户是否登录，没有登录的话，进行跳转
        if (TextUtils.isEmpty(LoginUtil.getInstance().getToken())) {
            LoginUtil.getInstance().userAuthController(true, ClientCodeH5CallBack(id, this, targetBoardSysId, targetChannelType), true)
        } else {
            //已经登录
            LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, ClientCodeH5SimpleCallBack(id, this))
        }
    }

    /**
     * Same flow as the three-argument overload, but it keeps the given sceneCode and uses its own
     * pair of callbacks.
     */
    @JavascriptInterface
    fun getClientCodeH5(id: Int, targetBoardSysId: String, targetChannelType: String, sceneCode: String) {
        dataCallBack.add(id, "getClientCodeH5")
        LoginUtil.getInstance().setTargetBoardSysId(targetBoardSysId)
        LoginUtil.getInstance().setTargetChannelType(targetChannelType)
        LoginUtil.getInstance().setSceneCode(sceneCode)
        //判断用户是否登录，没有登录的话，进行跳转
        if (TextUtils.isEmpty(LoginUtil.getInstance().getToken())) {
            LoginUtil.getInstance().userAuthController(true, ClientCodeH5RetryCallBack(id, this, targetBoardSysId, targetChannelType), true)
        } else {
            //已经登录
            LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, ClientCodeH5AuthCallBack(id, this))
        }
    }

    @JavascriptInterface
    fun loginState(id: Int) {
        dataCallBack.add(id, "loginState")
        dataCallBack.getUrl(EmpLoginStateCallBack(id, this))
    }

    /**
     * The id is passed to the callback but never registered through add.
     */
    @JavascriptInterface
    fun removeToken(id: Int) {
        dataCallBack.getUrl(EmpRemoveTokenCallBack(id))
    }

    @JavascriptInterface
    fun loadUserRegisterAuthStatus(id: Int, retCode: String) {
        dataCallBack.add(id, "loadUserRegisterAuthStatus")
        dataCallBack.getUrl(EmpInterfaceRegisterAuthCallBack(id, retCode, this))
    }

    @JavascriptInterface
    fun loadUserThirdPartAuthStatus(id: Int, retCode: String) {
        dataCallBack.add(id, "loadUserThirdPartAuthStatus")
        dataCallBack.getUrl(EmpInterfaceThirdPartAuthCallBack(id, retCode, this))
    }

    @JavascriptInterface
    fun login(id: Int) {
        dataCallBack.add(id, "login")
        dataCallBack.getUrl(EmpLoginCallBack(id, this))
    }

    /**
     * Hands the url to any app that handles a browsable ACTION_VIEW intent; the page gets no
     * reply.
     */
    @JavascriptInterface
    fun openUrlAtAppBrowser(id: Int, url: String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * keepInterval is read as a float: "2" gives a short toast, "2.5" a long one, and text that
     * cannot be parsed falls to the catch and gives a short toast.
     */
    @JavascriptInterface
    fun showNativeToast(id: Int, msg: String, keepInterval: String) {
        try {
            if (keepInterval.toFloat() <= 2) {
                ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM)
            } else {
                ToastUtils.showToast(context, msg, Toast.LENGTH_LONG, Gravity.BOTTOM)
            }
        } catch (e: Exception) {
            ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM)
        }
    }

    @JavascriptInterface
    fun h5ReloadRequestGetClientCode(id: Int) {
        dataCallBack.add(id, "h5ReloadRequestGetClientCode")
        dataCallBack.getUrl(EmpInterfaceH5ReloadCallBack(id, this))
    }

    /**
     * Asks LoginUtil for the login state directly, not through dataCallBack.getUrl.
     */
    @JavascriptInterface
    fun hostAppLoginState(id: Int) {
        dataCallBack.add(id, "hostAppLoginState")
        LoginUtil.getInstance().loginState(EmpInterfaceHostAppLoginCallBack(id, this))
    }

    /**
     * Always replies with an empty string.
     */
    @JavascriptInterface
    fun isPostalSupermarketVisible(id: Int) {
        dataCallBack.add(id, "isPostalSupermarketVisible")
        dataCallBack.sendJSData(id, "")
    }

    /**
     * Read form of the key-value store: a single key is handed to EmpKeepValueGetCallBack.
     */
    @JavascriptInterface
    fun nativeKeepValueWithKey(id: Int, key: String) {
        dataCallBack.add(id, "nativeKeepValueWithKey")
        dataCallBack.getUrl(EmpKeepValueGetCallBack(id, this, key))
    }

    /**
     * Write form: the key and value are handed together to EmpKeepValuePutCallBack.
     */
    @JavascriptInterface
    fun nativeKeepValueWithKey(id: Int, key: String, value: String) {
        dataCallBack.add(id, "nativeKeepValueWithKey")
        dataCallBack.getUrl(EmpKeepValuePutCallBack(id, this, key, value))
    }

    /**
     * Batch form: the varargs are copied into a new array with arrayOf(*strings) before being
     * handed to the callback.
     */
    @JavascriptInterface
    fun nativeKeepValueWithKey(id: Int, vararg strings: String) {
        dataCallBack.add(id, "nativeKeepValueWithKey")
        dataCallBack.getUrl(EmpKeepValueBatchCallBack(id, arrayOf(*strings), this))
    }
}
