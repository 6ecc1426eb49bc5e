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
class EmpInterface(private val context: Context, private val appType: String, private val dataCallBack : DataCallBack) {

    val TAG = "EmpInterface"
    private val clientInfo: BowClientInfo? = SlideTabLayoutManager.getInstance().bowClientInfo
    private val record: Record? = Record()

    @JavascriptInterface
    fun locate(id: Int){
        dataCallBack.add(id, "locate")
        DevUtils.getInstance().callbacks = object: PermissionUtils.PermissionCallbacks {
            override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
                (context as SlideWebActivity).hidePop()
                if (isAllGranted) {
                    val location = GPSUtils(context as SlideWebActivity).location
                    val gcj02ToBD = GPSUtils.wgs2bd(location.latitude, location.longitude)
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
            Handler(Looper.getMainLooper()).postDelayed({
                PermissionUtils.requestPermissions(context as Activity, 0x111, perms)
            }, 300)
        }else {
            val location = GPSUtils(context as SlideWebActivity).location
            val gcj02ToBD = GPSUtils.wgs2bd(location.latitude, location.longitude)
            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"latLng\":\"${gcj02ToBD[0]},${gcj02ToBD[1]}\"}")
        }
    }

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
        clientInfo?.sendWebMethodToApp("scan", null, object : WebCallBack{
            override fun callBack(methodName: String, data: String) {
                dataCallBack.sendJSData(id, data)
            }
        })
    }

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

    @JavascriptInterface
    fun startRecord(id: Int){
        dataCallBack.add(id, "startRecord")
        DevUtils.getInstance().callbacks = object: PermissionUtils.PermissionCallbacks {
            override fun onPermissionsAllGranted(requestCode: Int, perms: List<String>, isAllGranted: Boolean) {
                (context as SlideWebActivity).hidePop()
                if (isAllGranted) {
                    record?.startRecord(context, object : CallBack {
                        override fun callBack(methodName: String, data: String) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"$data\"}")
                        }
                    })
                }
            }

            override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                ToastUtils.showToast(context, "录音权限未开启，请在系统设置-应用管理中开启录音访问权限，再尝试进入页面")
                (context as SlideWebActivity).hidePop()
                dataCallBack.sendJSData(id, "{\"retCode\":\"-4\",\"retMsg\":\"网页方法调用未授权\"}")
            }

        }
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        if (!PermissionUtils.hasPermissions(context, *perms)) {
            (context as SlideWebActivity).showPop("录音权限使用说明",
                "开启后用户可以使用语音搜索服务")
            PermissionUtils.requestPermissions(context as Activity, 0x111, perms)
        }else{
            record?.startRecord(context, object : CallBack {
                override fun callBack(methodName: String, data: String) {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"$data\"}")
                }
            })
        }
        when(appType){
            "peldelia" -> {

            }
            "native" -> {

            }
        }
    }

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
        val returnString = "{\"retCode\":\"1\",\"retMsg\":\"结束录音\",\"result\":\"${jsonStr}\"}"
        Log.e("EMP", jsonStr)
        Log.e("EMP", returnString)
        dataCallBack.sendJSData(id, returnString)
    }

    @JavascriptInterface
    fun getBindAppAndClientCode(id: Int){
        dataCallBack.add(id, "getBindAppAndClientCode")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            val refreshToken = data
                            LoginUtil.getInstance().getClientCodeAndAppCode(data, object : CompletedCallback<String> {
                                override fun complete(data: String?, message: String?) {
                                    val json = "{\"url\":\"${data}&refreshToken=${refreshToken}\",\"codeType\":\"true\"}"
                                    dataCallBack.sendJSData(id, json)
                                }

                                override fun error(message: String?) {
                                    if (message?.contains("-1") == true) {
                                        //手机号码绑定失败
                                        dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                                    } else if (message?.contains("99") == true) {
                                        dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                                    } else if (message?.contains("-99") == true) {
                                        dataCallBack.sendJSData(id, "{\"retCode\":\"-99\",\"retMsg\":\"-99\"}")
                                    }
                                }
                            })
                        }

                        override fun error(message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                        }

                    })
                } else {
                    //返回此JSON数据  URL为空字符串 代表从网页直接打开，不需要重定向
                    dataCallBack.sendJSData(id, "{\"url\":\"\",\"codeType\":\"true\"}")
                }
            }

        })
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

    @JavascriptInterface
    fun openNewWindow(id: Int, url: String){
        when(appType){
            "peldelia" -> {
                
            }
            "native" -> {

            }
        }
        dataCallBack.add(id, "openNewWindow")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"请求跳转新窗口URL成功\"}")
                            val refreshToken = data
                            LoginUtil.getInstance().getClientCodeAndAppCode(data, object : CompletedCallback<String> {
                                override fun complete(data: String?, message: String?) {
                                    var tempUrl: String
                                    tempUrl = if (!TextUtils.isEmpty(url)) {
                                        url
                                    } else {
                                        message ?: ""
                                    }
                                    if (tempUrl.contains("?")) {
                                        tempUrl = "$tempUrl&codeType=true&loginFlag=false&refreshToken=${refreshToken}&isNewWin=true"
                                    } else {
                                        tempUrl = "$tempUrl?codeType=true&loginFlag=false&refreshToken=${refreshToken}&isNewWin=true"
                                    }
                                    dataCallBack.add("openNewWindow", tempUrl)
                                }

                                override fun error(message: String?) {
                                    if (message?.contains("-1") == true) {
                                        dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                                    } else if (message?.contains("99") == true) {
                                        dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                                    } else if (message?.contains("-99") == true) {
                                        dataCallBack.sendJSData(id, "{\"retCode\":\"-99\",\"retMsg\":\"-99\"}")
                                    }
                                }
                            })
                        }

                        override fun error(message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取客户端分发码数据失败或跳转URL为空\"}")
                        }

                    })
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"请求跳转新窗口URL成功\"}")
                        dataCallBack.add("openNewWindow", "$url&isNewWin=true")
                    } else {
                        dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取客户端分发码数据失败或跳转URL为空\"}")
                    }
                }
            }

        })
    }

    @JavascriptInterface
    fun getToken(id: Int) {
        dataCallBack.add(id, "getToken")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if(!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"数据请求成功\",\"token\":\"${data}\"}")
                        }

                        override fun error(message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                        }

                    })
                } else{
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                }
            }

        })
    }

    @JavascriptInterface
    fun closePage(id: Int, content: String){
        dataCallBack.add(id, "closePage")
        dataCallBack.sendJSData(id, content)
        dataCallBack.add("openNewWindow", content)
    }

    @JavascriptInterface
    fun goBack(id: Int) {
        dataCallBack.goBack()
    }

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

    @JavascriptInterface
    fun getClientCodeH5(id: Int, targetBoardSysId: String, targetChannelType: String){
        dataCallBack.add(id, "getClientCodeH5")
        LoginUtil.getInstance().setTargetBoardSysId(targetBoardSysId)
        LoginUtil.getInstance().setTargetChannelType(targetChannelType)
        LoginUtil.getInstance().setSceneCode("")
        //判断用户是否登录，没有登录的话，进行跳转
        if (TextUtils.isEmpty(LoginUtil.getInstance().getToken())) {
            LoginUtil.getInstance().userAuthController(true, object : LoginCallBack {
                override fun complete(data: Any?, message: String?) {
                    //登录成功
                    LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, object : LoginCallBack {
                        override fun complete(data: Any?, message: String?) {
                            Log.i("TMAHelper", "临时授权码申请成功")
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"客户端分发码获取成功\"}")
                            dataCallBack.add("openNewWindow", "${Urls.H5_APP_CODE_AND_CLIENT_CODE}?IdToken=$data")
                        }

                        override fun error(message: String?) {
                            when {
                                message?.contains("-10") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                                message?.contains("-11") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                                message?.contains("-12") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                                message?.contains("-13") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-13\",\"retMsg\":\"离线TCC授权码已存在\"}")
                                message?.contains("-14") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                                message?.contains("-18") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                                message?.contains("99") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                                message?.contains("-1") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                            }
                        }

                    })
                }

                override fun error(message: String?) {
                    when {
                        message?.contains("-10") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                        message?.contains("-11") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                        message?.contains("-12") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                        message?.contains("-13") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-13\",\"retMsg\":\"离线TCC授权码已存在\"}")
                        message?.contains("-14") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                        message?.contains("-18") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                        message?.contains("99") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                        message?.contains("-1") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                    }
                }

            }, true)
        } else {
            //已经登录
            LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, object : LoginCallBack {
                override fun complete(data: Any?, message: String?) {
                    Log.i("TMAHelper", "临时授权码申请成功")
                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"客户端分发码获取成功\"}")
                    dataCallBack.add("openNewWindow", "${Urls.H5_APP_CODE_AND_CLIENT_CODE}?IdToken=$data")
                }

                override fun error(message: String?) {
                    when {
                        message?.contains("-10") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                        message?.contains("-11") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                        message?.contains("-12") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                        message?.contains("-13") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-13\",\"retMsg\":\"离线TCC授权码已存在\"}")
                        message?.contains("-14") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                        message?.contains("-18") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                        message?.contains("99") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                        message?.contains("-1") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                    }
                }

            })
        }
    }

    @JavascriptInterface
    fun getClientCodeH5(id: Int, targetBoardSysId: String, targetChannelType: String, sceneCode: String){
        dataCallBack.add(id, "getClientCodeH5")
        LoginUtil.getInstance().setTargetBoardSysId(targetBoardSysId)
        LoginUtil.getInstance().setTargetChannelType(targetChannelType)
        LoginUtil.getInstance().setSceneCode(sceneCode)
        //判断用户是否登录，没有登录的话，进行跳转
        if (TextUtils.isEmpty(LoginUtil.getInstance().getToken())) {
            LoginUtil.getInstance().userAuthController(true, object : LoginCallBack {
                override fun complete(data: Any?, message: String?) {
                    //登录成功
                    LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, object : LoginCallBack {
                        override fun complete(data: Any?, message: String?) {
                            Log.i("TMAHelper", "临时授权码申请成功")
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"客户端分发码获取成功\"}")
                            dataCallBack.add("openNewWindow", "${Urls.H5_APP_CODE_AND_CLIENT_CODE}?IdToken=$data")
                        }

                        override fun error(message: String?) {
                            when {
                                message?.contains("-10") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                                message?.contains("-11") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                                message?.contains("-12") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                                message?.contains("-13") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-13\",\"retMsg\":\"离线TCC授权码已存在\"}")
                                message?.contains("-14") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                                message?.contains("-18") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                                message?.contains("99") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                                message?.contains("-1") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                            }
                        }

                    })
                }

                override fun error(message: String?) {
                    when {
                        message?.contains("-10") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                        message?.contains("-11") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                        message?.contains("-12") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                        message?.contains("-13") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-13\",\"retMsg\":\"离线TCC授权码已存在\"}")
                        message?.contains("-14") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                        message?.contains("-18") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                        message?.contains("99") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                        message?.contains("-1") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                    }
                }

            }, true)
        } else {
            //已经登录
            LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, object : LoginCallBack {
                override fun complete(data: Any?, message: String?) {
                    Log.i("TMAHelper", "临时授权码申请成功")
                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"客户端分发码获取成功\"}")
                    dataCallBack.add("openNewWindow", "${Urls.H5_APP_CODE_AND_CLIENT_CODE}?IdToken=$data")
                }

                override fun error(message: String?) {
                    when {
                        message?.contains("-10") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-10\",\"retMsg\":\"数据请求失败\"}")
                        message?.contains("-11") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                        message?.contains("-12") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-12\",\"retMsg\":\"获取跳转URL失败\"}")
                        message?.contains("-13") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-13\",\"retMsg\":\"离线TCC授权码已存在\"}")
                        message?.contains("-14") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                        message?.contains("-18") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                        message?.contains("99") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"99\",\"retMsg\":\"服务器返回99\"}")
                        message?.contains("-1") == true -> dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定失败\"}")
                    }
                }

            })
        }
    }

    @JavascriptInterface
    fun loginState(id: Int) {
        dataCallBack.add(id, "loginState")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if(!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"用户已登录\"}")
                        }

                        override fun error(message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"0\",\"retMsg\":\"用户未登录\"}")
                        }

                    })
                } else{
                    dataCallBack.sendJSData(id, "{\"retCode\":\"0\",\"retMsg\":\"用户未登录\"}")
                }
            }
        })
    }

    @JavascriptInterface
    fun removeToken(id: Int) {
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, s: String) {
            }

        })
    }

    @JavascriptInterface
    fun loadUserRegisterAuthStatus(id: Int, retCode: String){
        dataCallBack.add(id, "loadUserRegisterAuthStatus")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"用户已认证\",\"result\":\"true\"}")                                }

                        override fun error(message: String?) {
                            if (message?.contains("-11") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                            } else if (message?.contains("-99") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-99\",\"retMsg\":\"后台返回错误状态码\"}")
                            } else if (message?.contains("-26") == true) {
                                if (retCode == "1") {
                                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"用户未认证\",\"result\":\"false\"}")
                                } else {
                                    dataCallBack.sendJSData(id, "{\"retCode\":\"-26\",\"retMsg\":\"用户未认证\"}")
                                }
                            }
                        }

                    })

                } else {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                }
            }

        })
    }

    @JavascriptInterface
    fun loadUserThirdPartAuthStatus(id: Int, retCode: String){
        dataCallBack.add(id, "loadUserThirdPartAuthStatus")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"用户已认证\",\"result\":\"true\"}")
                        }

                        override fun error(message: String?) {
                            if (message?.contains("-11") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                            } else if (message?.contains("-99") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-99\",\"retMsg\":\"后台返回错误状态码\"}")
                            } else if (message?.contains("-26") == true) {
                                if (retCode == "1") {
                                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"用户未认证\",\"result\":\"false\"}")
                                } else {
                                    dataCallBack.sendJSData(id, "{\"retCode\":\"-26\",\"retMsg\":\"用户未认证\"}")
                                }
                            }
                        }

                    })
                } else {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                }
            }

        })
    }

    @JavascriptInterface
    fun login(id: Int) {
        dataCallBack.add(id, "login")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if(!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"登录成功\"}")
                        }

                        override fun error(message: String?) {
                            if(message?.contains("-14") == true){
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                            } else if (message?.contains("-18") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                            } else if(message?.contains("-17") == true){
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-17\",\"retMsg\":\"用户已登录\"}")
                            }
                        }

                    })

                } else {
                    //刷新token已过期，强制登录
                    ToastUtils.showToast(context, "请登录继续")
                    LoginUtil.getInstance().userAuthController(true, object : LoginCallBack {
                        override fun complete(data: Any?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"登录成功\"}")
                        }

                        override fun error(message: String?) {
                            if (message?.contains("-14") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-14\",\"retMsg\":\"手机号码绑定不成功，用户主动退出\"}")
                            } else if (message?.contains("-18") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-18\",\"retMsg\":\"本地SQLite存储失败\"}")
                            } else if (message?.contains("-17") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-17\",\"retMsg\":\"用户已登录\"}")
                            } else if (message?.contains("-19") == true) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-19\",\"retMsg\":\"授权登录失败\"}")
                            }
                        }

                    }, true)
                }
            }

        })
    }

    @JavascriptInterface
    fun openUrlAtAppBrowser(id: Int, url: String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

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
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (!TextUtils.isEmpty(data)) {
                    LoginUtil.getInstance().getRefreshToken(object: CompletedCallback<String> {
                        override fun complete(data: String?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"用户已登录\",\"url\":${Urls.CHAINPOST_APP_INDEX_URL}}")
                        }

                        override fun error(message: String?) {
                            ToastUtils.showToast(context, "请登录继续")
                            LoginUtil.getInstance().userAuthController(true, object : LoginCallBack {
                                override fun complete(data: Any?, message: String?) {
                                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"登录成功\",\"url\":${Urls.CHAINPOST_APP_INDEX_URL}}")

                                }

                                override fun error(message: String?) {
                                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                                }

                            }, true)
                        }

                    })
                } else{
                    //刷新token已过期，强制登录
                    ToastUtils.showToast(context, "请登录继续")
                    LoginUtil.getInstance().userAuthController(true, object : LoginCallBack {
                        override fun complete(data: Any?, message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"登录成功\",\"url\":${Urls.CHAINPOST_APP_INDEX_URL}}")

                        }

                        override fun error(message: String?) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                        }

                    }, true)
                }
            }

        })
    }

    @JavascriptInterface
    fun hostAppLoginState(id: Int) {
        dataCallBack.add(id, "hostAppLoginState")
        LoginUtil.getInstance().loginState(object: LoginCallBack{
            override fun complete(data: Any?, message: String?) {
                dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"宿主app调用API\",\"isLogin\":\"true\"}")
            }

            override fun error(message: String?) {
                if (message?.contains("-11") == true){
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                } else if(message?.contains("-20") == true){
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-20\",\"retMsg\":\"宿主app未调用API\"}")
                }
            }

        })
    }

    @JavascriptInterface
    fun isPostalSupermarketVisible(id: Int) {
        dataCallBack.add(id, "isPostalSupermarketVisible")
        dataCallBack.sendJSData(id, "")
    }

    @JavascriptInterface
    fun nativeKeepValueWithKey(id: Int, key: String){
        dataCallBack.add(id, "nativeKeepValueWithKey")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (data == null) {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                }
                val result = DevUtils.getInstance().getValue(context, key)
                ToastUtils.showToast(context, "key:${key} value:${result}")
                if (TextUtils.isEmpty(result)) {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-2\",\"retMsg\":\"valueKey未定义\",\"value\":\"\"}")
                } else {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"存取成功\",\"value\":\"${result}\"}")
                }
            }

        })
    }

    @JavascriptInterface
    fun nativeKeepValueWithKey(id: Int, key: String, value: String){
        dataCallBack.add(id, "nativeKeepValueWithKey")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (data == null) {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                }
                if (DevUtils.getInstance().saveKeyWithValue(context, key, value)) {
                    ToastUtils.showToast(context, "key:${key} value:${value}")
                    val result = DevUtils.getInstance().getValue(context, key)
                    if (TextUtils.isEmpty(result)) {
                        dataCallBack.sendJSData(id, "{\"retCode\":\"-2\",\"retMsg\":\"valueKey未定义\",\"value\":\"\"}")
                    } else {
                        dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"存取成功\",\"value\":\"${result}\"}")
                    }
                }else{
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-3\",\"retMsg\":\"数据保存失败\"}")
                }
            }

        })
    }

    @JavascriptInterface
    fun nativeKeepValueWithKey(id: Int, vararg strings: String) {
        dataCallBack.add(id, "nativeKeepValueWithKey")
        dataCallBack.getUrl(object : CallBack{
            override fun callBack(methodName: String, data: String) {
                if (data == null) {
                    dataCallBack.sendJSData(id, "{\"retCode\":\"-11\",\"retMsg\":\"用户未登录\"}")
                }else{

                    if (strings.size == 1) {
                        val result = DevUtils.getInstance().getValue(context, strings[0])
                        if (TextUtils.isEmpty(result)) {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"-2\",\"retMsg\":\"valueKey未定义\",\"value\":\"\"}")
                        } else {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"存取成功\",\"value\":\"${result}\"}")
                        }
                    } else {
                        if (DevUtils.getInstance().saveKeyWithValue(context, strings[0], strings[1])) {
                            val result = DevUtils.getInstance().getValue(context, strings[0])
                            if (TextUtils.isEmpty(result)) {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"-2\",\"retMsg\":\"valueKey未定义\",\"value\":\"\"}")
                            } else {
                                dataCallBack.sendJSData(id, "{\"retCode\":\"1\",\"retMsg\":\"存取成功\",\"value\":\"${result}\"}")
                            }
                        }else {
                            dataCallBack.sendJSData(id, "{\"retCode\":\"-3\",\"retMsg\":\"数据保存失败\"}")
                        }
                    }
                }
            }
        })
    }
}
