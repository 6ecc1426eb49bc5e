/*
 * Drives the plugin's login against a host app and a remote auth service, and keeps the resulting
 * token and codes in one shared singleton. Host-side checks go through bowClientInfo callbacks
 * (loginState, getCode, bindClientReturnCode). Their JSON replies pick the next step: bind,
 * authorize, or pluginLogin, which posts the temporary code and stores the returned token. Results
 * reach the caller through LoginCallBack, and many failure paths empty the token first. The token
 * and boardSysId set by that flow are later sent by getH5TempAuthCode and the logout request;
 * clearCache and clearPluginCashe reset the shared state.
 */
package com.tordarel.slidetablayoutlibrary.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.http.ICallBack
import okhttp3.Call

/**
 * Single shared instance reached through instance or getInstance(). With the private constructor,
 * InstanceHelper is the only place that creates one, so all callers read and write the same token
 * and codes.
 */
class LoginUtil private constructor() {
    val SPDATAAESWRAPPART = "578" // 数据加密部分
    /**
     * In-memory copy of the comma-separated white list; null or empty makes getWhiteList reload it
     * from preferences.
     */
    var whiteList: List<String>? = null
    /**
     * Not read in this class; clearCache and clearPluginCashe only reset tokenTimeStamp, the two
     * login flags and transmissionKey.
     */
    var tokenTimeStamp: Long = 0
    var clientLoginState = false
    var pluginLoginState = false //前台是否已登录
    /**
     * Sent as the sceneCode parameter by getH5TempAuthCode.
     */
    @JvmField var sceneCode = "" //场景码
    var h5ReloadCodeData = "" //H5获取前台登录态返回的数据
    @JvmField var targetChannelType = ""//目标渠道类型
    @JvmField var targetBoardSysId = "" //目标系统ID

    /**
     * Set only by a successful pluginLogin reply and emptied by clearToken and both cache resets.
     * loginState treats an empty value as logged out, and getH5TempAuthCode and the logout request
     * send it as a header.
     */
    @JvmField var token = ""
    /**
     * Filled from the host's getCode or bindClientReturnCode reply and posted by pluginLogin;
     * empty or the text "null" sends getPluginCode down the authorize path instead.
     */
    var tempAuthCode = "" //插件临时授权码
    @JvmField var tempAuthCode_H5 = "" //H5临时授权码
    /**
     * Taken from the host's channel id before a login, and posted by pluginLogin and
     * getH5TempAuthCode.
     */
    var boardSysId = ""
    var transmissionKey = "" //密钥
    /**
     * Relative paths handed to OkHttpUtils.url; userAuthUrl takes the temporary code and answers
     * with the token.
     */
    var userAuthUrl: String = "/auth/tacLogon" //登录授权
    var h5TempAuthCode = "/tac/apply" //H5获取临时授权码
    var loginOut = "/auth/logout" //退出登录

    @JvmField val H5AUTHPAGE = "H5AUTHPAGE"
    @JvmField val PLUGINAUTHPAGE = "PLUGINAUTHPAGE"
    var bowClientInfo: BowClientInfo? = null

    // Java-style accessors that the bar's classes call
    fun getToken() = token
    fun setToken(v: String) { token = v }
    fun getTempAuthCode_H5() = tempAuthCode_H5
    fun getH5AUTHPAGE() = H5AUTHPAGE
    fun getPLUGINAUTHPAGE() = PLUGINAUTHPAGE
    fun getTargetBoardSysId() = targetBoardSysId
    fun setTargetBoardSysId(v: String) { targetBoardSysId = v }
    fun getTargetChannelType() = targetChannelType
    fun setTargetChannelType(v: String) { targetChannelType = v }
    fun setSceneCode(v: String) { sceneCode = v }

    //保存白名单
    fun saveWhiteList(context: Context, whiteList: String) {
        // Caches the split list and stores the raw string under key whiteList in the plugin
        // preferences, so getWhiteList can rebuild it after a reset; for example "a,b" becomes [a,
        // b].
        this.whiteList = whiteList.split(",") as MutableList<String>
        SPUtils.putKeyValue(context, "plugin", "whiteList", whiteList)
    }

    //获取可使用宿主交互api的白名单
    fun getWhiteList(context: Context): List<String>? {
        // An empty cached list counts as missing and triggers a reload; an empty stored string
        // returns null rather than an empty list.
        if (whiteList == null || whiteList!!.isEmpty()) {
            val whiteListStr = SPUtils.getStringValue(context, "plugin", "whiteList")
            if (TextUtils.isEmpty(whiteListStr)) {
                return null
            } else {
                whiteList = whiteListStr!!.split(",") as MutableList<String>
                return whiteList
            }
        }

        return whiteList

    }

    //宿主授权接口
    fun userAuthController(needAccess: Boolean, loginCallBack: LoginCallBack, forceLogin: Boolean) {
        // Fetched lazily from SlideTabLayoutManager; if it is still null, the ?. call below skips
        // the host request and loginCallBack gets no call.
        if (bowClientInfo == null) {
            bowClientInfo = SlideTabLayoutManager.getInstance().bowClientInfo

        }


        bowClientInfo?.loginState(object : CallBack {
            // Copied once from loginCallBack. Setting tag changes only this copy, never
            // loginCallBack.tag.
            override var tag = loginCallBack.tag

            override fun onSuccess(loginData: String) {
                // retCode "1" means the host is logged in. Any other code, invalid JSON or a host
                // failure clears the plugin cache, then retries the code fetch when forceLogin is
                // true or reports failure otherwise.
                if (DataCheckUtil.getInstance().isValideJSONData(loginData)) {
                    val `object` = JSON.parseObject(loginData)
                    val retCode = `object`.getString("retCode")
                    if (TextUtils.equals("1", retCode)) {
                        //登录调用
                        boardSysId = bowClientInfo?.getChannelId()!!
                        // getPluginCode continues the flow; pluginLogin reads the channel id again
                        // itself before posting.
                        getPluginCode(needAccess, loginCallBack)
                    } else {
                        //重新登录
                        clearPluginCashe()
                        if (forceLogin) {
                            getPluginCode(needAccess, loginCallBack)
                        } else {
                            loginCallBack.onFail()
                        }

                    }
                } else {
                    //重新登录
                    clearPluginCashe()
                    if (forceLogin) {
                        getPluginCode(needAccess, loginCallBack)
                    } else {
                        loginCallBack.onFail()
                    }


                }

            }

            override fun onFail() {
                //重新登录
                clearPluginCashe()
                if (forceLogin) {
                    getPluginCode(needAccess, loginCallBack)
                } else {
                    loginCallBack.onFail()
                }

            }

            // Maps the enum to the codes the caller sees: REQUESTFAILED gives "-1" and CANCELLOGIN
            // gives "-2", while any other value leaves both strings empty. The same mapping
            // repeats in the host callbacks below.
            override fun onFail(code: ErrorCode) {
                var errorCode = ""
                var errorMsg = ""
                when (code) {
                    ErrorCode.REQUESTFAILED -> {
                        errorCode = "-1"
                        errorMsg = "前方拥挤，请稍后重试"
                    }
                    ErrorCode.CANCELLOGIN -> {
                        errorCode = "-2"
                        errorMsg = "取消登录"
                    }
                }

                //重新登录
                clearPluginCashe()
                if (forceLogin) {
                    getPluginCode(needAccess, loginCallBack)
                } else {
                    // Only this non-forced path passes the mapped code on; the forced path drops
                    // it and starts a new code request.
                    loginCallBack.onFail(errorCode, errorMsg)
                }

            }


            override fun onFail(code: String, msg: String) {
                //重新登录
                clearPluginCashe()
                if (forceLogin) {
                    getPluginCode(needAccess, loginCallBack)
                } else {
                    loginCallBack.onFail(code, msg)
                }

            }
        })
    }

    /**
     * Asks the host for a temporary code and routes the reply. Example: data {bindStatus:"1",
     * tempAuthCode:"abc"} goes to pluginLogin, and bindStatus "0" calls onBind(false). bindStatus
     * "1" with no tempAuthCode empties the token, then calls oAuth(mandateStatus == "1") when
     * needAccess is true, otherwise onBind(true).
     */
    internal fun getPluginCode(needAccess: Boolean, loginCallBack: LoginCallBack) {
        try {
            bowClientInfo?.getCode(object : CallBack {
                override var tag = loginCallBack.tag

                // Only code "000000" with a JSON data object proceeds; otherwise the reply's own
                // code and msg go to clearToken, and unparseable replies report "-1".
                override fun onSuccess(data: String) {
                    Log.e(TAG, "onSuccess: $data")
                    if (DataCheckUtil.getInstance().isValideJSONData(data)) {
                        val `object` = JSON.parseObject(data)
                        if (TextUtils.equals(`object`.getString("code"), "000000")
                                && DataCheckUtil.getInstance().isValideJSONData(`object`.getString("data"))) {
                            val data1 = JSON.parseObject(`object`.getString("data"))
                            // Reset before reading, so a code from an earlier reply is never
                            // posted along with this one.
                            tempAuthCode = ""
                            if (data1 != null && data1.containsKey("tempAuthCode")) {
                                tempAuthCode = data1.getString("tempAuthCode")
                            }
                            if (data1 != null && data1.containsKey("bindStatus")) {
                                if (!TextUtils.equals("1", data1.getString("bindStatus"))) {
                                    //如果未绑定就进行绑定流程
                                    loginCallBack.onBind(false)
                                } else {
                                    // Both an empty string and the literal text "null" count as no
                                    // code.
                                    if (TextUtils.isEmpty(tempAuthCode) || TextUtils.equals("null", tempAuthCode)) {
                                        //插件授权
                                        token = ""
                                        if (needAccess) {
                                            //判断是否授权
                                            var mandateStatus: Boolean = TextUtils.equals("1", data1.getString("mandateStatus"))
                                            loginCallBack.oAuth(mandateStatus)
                                        } else {
                                            //判断是否绑定 这里必然是已经绑定直接回调绑定结果
                                            val bindStatus: Boolean = TextUtils.equals("1", data1.getString("bindStatus"))
                                            // bindStatus is "1" in this branch, so this always
                                            // reports true.
                                            loginCallBack.onBind(bindStatus)
                                        }

                                    } else {
                                        pluginLogin(loginCallBack)
                                    }
                                }

                            }
                        } else {
                            //重新登录
                            clearToken(loginCallBack, `object`.getString("code"), `object`.getString("msg"))
                        }
                    } else {
                        //重新登录
                        clearToken(loginCallBack, "-1", "前方拥挤，请稍后重试")
                    }
                }

                override fun onFail() {
                    Log.e(TAG, "onfail: ")
                    //重新登录
                    clearToken(loginCallBack, "-1", "前方拥挤，请稍后重试")
                }

                override fun onFail(code: ErrorCode) {
                    var errorCode = ""
                    var errorMsg = ""
                    when (code) {
                        ErrorCode.REQUESTFAILED -> {
                            errorCode = "-1"
                            errorMsg = "前方拥挤，请稍后重试"
                        }
                        ErrorCode.CANCELLOGIN -> {
                            errorCode = "-2"
                            errorMsg = "取消登录"
                        }
                    }
                    //重新登录
                    clearToken(loginCallBack, errorCode, errorMsg)
                }


                override fun onFail(code: String, msg: String) {
                    Log.e(TAG, "onFail(code: String, msg: String)")
                    //重新登录
                    clearToken(loginCallBack, code, msg)
                }
            }, needAccess)
        } catch (e: Exception) {
        }

    }

    //插件登录接口
    internal fun pluginLogin(loginCallBack: LoginCallBack) {
        // channelId is read with !!, so pluginLogin needs a host client registered on the manager
        // or set earlier.
        if (bowClientInfo == null) {
            bowClientInfo = SlideTabLayoutManager.getInstance().bowClientInfo
        }
        boardSysId = bowClientInfo!!.channelId
        val back = loginCallBack
        // Posts boardSysId, channel type APP and tempAuthCode to userAuthUrl. The reply arrives
        // asynchronously, so token is set only after this method has returned.
        OkHttpUtils.builder()
                .url(userAuthUrl)
                .addParam("boardSysId", boardSysId)
                .addParam("channelType", "APP")
                .addParam("tempAuthCode", tempAuthCode)
                .post(true)
                .async(object : ICallBack {

                    // Exposes the caller's callback to ICallBack; this handler itself reports
                    // through back.
                    override var loginCallBack: LoginCallBack? = back


                    override fun onSuccessful(call: Call, response: String) {
                        if (DataCheckUtil.getInstance().isValideJSONData(response)) {
                            val `object` = JSON.parseObject(response)
                            if (TextUtils.equals(`object`.getString("code"), "000000")) {
                                val data= `object`.getString("data")
                                if (DataCheckUtil.getInstance().isValideJSONData(data)) {
                                    token = JSON.parseObject(data).getString("token")
                                    back.onSuccess()
                                } else {
                                    //重新登录
                                    clearToken(back)
                                }
                                // Runs after a success or a reply without usable data, but not
                                // after an error code: if the manager still reports not logged in,
                                // the bottom tab layout is refreshed.
                                if(!SlideTabLayoutManager.getInstance().isLogin()){
                                    SlideTabLayoutManager.getInstance().bottomSlideView?.slideTabLayout?.refresh()
                                }

                            } else {
                                //重新登录
                                clearToken(back, `object`.getString("code"), `object`.getString("msg"))
                            }

                        } else {
                            //重新登录
                            clearToken(back, "-4", "前方拥挤，请稍后重试。")
                        }

                    }

                    // Network failures and unparseable replies both report "-4", distinct from the
                    // "-1" used for host-side failures.
                    override fun onFailure(call: Call, errorMsg: String) {
                        //重新登录
                        clearToken(back, "-4", "前方拥挤，请稍后重试。")
                    }
                })
    }

    //宿主验证是否绑定接口
    fun bindUserAuthController(loginCallBack: LoginCallBack) {
        if (bowClientInfo == null) {
            bowClientInfo = SlideTabLayoutManager.getInstance().bowClientInfo
        }
        bowClientInfo?.bindClientReturnCode(object : CallBack {
            override var tag = loginCallBack.tag

            override fun onSuccess(data: String) {
                Log.e(TAG, "onSuccess: $data")

                if (DataCheckUtil.getInstance().isValideJSONData(data)) {
                    val `object` = JSON.parseObject(data)
                    val code = `object`.getString("code")
                    if (TextUtils.equals("000000", code)
                            && DataCheckUtil.getInstance().isValideJSONData(`object`.getString("data"))) {
                        val data = JSON.parseObject(`object`.getString("data"))
                        // A missing tempAuthCode becomes "" instead of keeping the previous code.
                        tempAuthCode = data.getString("tempAuthCode") ?: ""
                        val bindStatus = data.getString("bindStatus")
                        // Unlike getPluginCode, a bound user goes straight to pluginLogin even
                        // with an empty tempAuthCode, and no oAuth step is offered.
                        if (TextUtils.equals(bindStatus, "1")) {
                            //登录调用
                            pluginLogin(loginCallBack)
                        } else {
                            //绑定调用
                            loginCallBack.onBind(false)
                        }
                    } else {
                        //重新登录
                        clearToken(loginCallBack, `object`.getString("code"), `object`.getString("msg"))
                    }
                } else {
                    //重新登录
                    clearToken(loginCallBack, "-1", "前方拥挤，请稍后重试")
                }
            }

            override fun onFail() {
                //重新登录
                clearToken(loginCallBack, "-1", "前方拥挤，请稍后重试")
            }

            override fun onFail(code: ErrorCode) {
                var errorCode = ""
                var errorMsg = ""
                when (code) {
                    ErrorCode.REQUESTFAILED -> {
                        errorCode = "-1"
                        errorMsg = "前方拥挤，请稍后重试"
                    }
                    ErrorCode.CANCELLOGIN -> {
                        errorCode = "-2"
                        errorMsg = "取消登录"
                    }
                }
                //重新登录
                clearToken(loginCallBack, errorCode, errorMsg)
            }

            override fun onFail(code: String, msg: String) {
                //重新登录
                clearToken(loginCallBack, code, msg)
            }
        })
    }

    /**
     * Both overloads empty the token before notifying, so a callback that checks login state sees
     * the plugin as logged out.
     */
    internal fun clearToken(loginCallBack: LoginCallBack) {
        //重新登录
        token = ""
        loginCallBack.onFail()
    }

    internal fun clearToken(loginCallBack: LoginCallBack, errorCode: String, errorMessge: String) {
        //重新登录
        token = ""
        loginCallBack.onFail(errorCode, errorMessge)
    }


    //获取H5临时授权码
    fun getH5TempAuthCode(targetBoardSysId: String, targetChannelType: String, loginCallBack: LoginCallBack) {
        // The parameters shadow the fields of the same names, so the values passed in are sent,
        // not the stored targetBoardSysId or targetChannelType. token and boardSysId come from an
        // earlier pluginLogin.
        val back = loginCallBack
        OkHttpUtils.builder().url(h5TempAuthCode)
                .addHeader("token", token)
                .addParam("boardSysId", boardSysId)
                .addParam("channelType", "APP")
                .addParam("targetBoardSysId", targetBoardSysId)
                .addParam("targetChannelType", targetChannelType)
                .addParam("sceneCode", sceneCode)
                .post(true)
                .async(object : ICallBack {

                    override var loginCallBack: LoginCallBack? = back

                    override fun onSuccessful(call: Call, data: String) {
                        if (!DataCheckUtil.getInstance().isValideJSONData(data)) {
                            // Failures here leave token as it is; all transport and format errors
                            // report "-5".
                            back.onFail("-5", "前方拥挤，请稍后重试！")
                            return
                        }
                        val `object` = JSON.parseObject(data)
                        if (TextUtils.equals("000000", `object`.getString("code"))
                                && DataCheckUtil.getInstance().isValideJSONData(`object`.getString("data"))) {
                            val data = JSON.parseObject(`object`.getString("data"))
                            val mandateStatus = data.getString("mandateStatus")
                            // mandateStatus "1" stores the H5 code (a missing one becomes "") and
                            // reports success; anything else asks for authorization with
                            // oAuth(true).
                            if (TextUtils.equals("1", mandateStatus)) {
                                //已授权，保存h5临时授权码
                                this@LoginUtil.tempAuthCode_H5 = data.getString("tempAuthCode") ?: ""
                                back.onSuccess()
                            } else {
                                //未授权
                                back.oAuth(true)
                            }
                        } else {
                            //错误交由外部处理
                            back.onFail(`object`.getString("code"),
                                    `object`.getString("msg"))
                        }
                    }

                    override fun onFailure(call: Call, errorMsg: String) {
                        back.onFail("-5", "前方拥挤，请稍后重试！")
                    }
                })
    }


    //宿主是否登录接口
    fun loginState(loginCallBack: LoginCallBack) {
        if (bowClientInfo == null) {
            bowClientInfo = SlideTabLayoutManager.getInstance().bowClientInfo
        }

        bowClientInfo?.loginState(object : CallBack {
            override var tag = loginCallBack.tag

            override fun onSuccess(data: String) {
                if (DataCheckUtil.getInstance().isValideJSONData(data)) {
                    val `object` = JSON.parseObject(data)
                    val retCode = `object`.getString("retCode")
                    if (TextUtils.equals("1", retCode)) {
                        //宿主已登录，token为空时回调失败
                        if (TextUtils.isEmpty(token)) {
                            loginCallBack.onFail()
                        } else {
                            loginCallBack.onSuccess()
                        }

                    } else {
                        loginCallBack.onFail()
                    }
                } else {
                    //重新登录
                    loginCallBack.onFail()
                }

            }

            override fun onFail() {
                loginCallBack.onFail()
            }

            // Only this failure path clears the token; the other failures report without changing
            // state.
            override fun onFail(code: ErrorCode) {
                var errorCode = ""
                var errorMsg = ""
                when (code) {
                    ErrorCode.REQUESTFAILED -> {
                        errorCode = "-1"
                        errorMsg = "前方拥挤，请稍后重试"
                    }
                    ErrorCode.CANCELLOGIN -> {
                        errorCode = "-2"
                        errorMsg = "取消登录"
                    }
                }



                //重新登录
                clearToken(loginCallBack, errorCode, errorMsg)
            }

            override fun onFail(code: String, msg: String) {
                loginCallBack.onFail(code, msg)
            }
        })

    }

    /**
     * 注销时，调用，清除token等
     */
    fun clearCache() {
        // The logout request and its token header are built before the fields are reset, so it
        // carries the current token. On API levels below 24 or with no token, only local state is
        // cleared.
        if (Build.VERSION.SDK_INT >= 24 && !TextUtils.isEmpty(token)) {
            loginOutRemoveToken()
        }
        this.whiteList = null
        this.token = ""
        this.tempAuthCode = ""
        this.boardSysId = ""
        this.clientLoginState = false
        this.pluginLoginState = false
        this.tokenTimeStamp = 0
        this.transmissionKey = ""
    }

    /**
     * Sent without a LoginCallBack, and a successful reply changes no state; failures are only
     * logged.
     */
    fun loginOutRemoveToken() {
        OkHttpUtils.builder().url(loginOut)
                .addHeader("token", this.token)
                .post(true)
                .async(object : ICallBack {

                    override var loginCallBack: LoginCallBack?= null

                    override fun onSuccessful(call: Call, data: String) {
                        if (!DataCheckUtil.getInstance().isValideJSONData(data)) {
                            return
                        }
                        val `object` = JSON.parseObject(data)
                        if (TextUtils.equals("000000", `object`.getString("code"))) {
                            if (DataCheckUtil.getInstance().isValideJSONData(`object`.getString("data"))) {
                            }
                        }
                    }

                    override fun onFailure(call: Call, errorMsg: String) {
                        Log.e(TAG,"onFailure: $errorMsg" )
                    }
                })

    }

    /**
     * 清除插件缓存及本地保存的插件token
     */
    fun clearPluginCashe() {
        // Resets the same fields as clearCache but sends no logout request.
        this.whiteList = null
        this.token = ""
        this.tempAuthCode = ""
        this.boardSysId = ""
        this.clientLoginState = false
        this.pluginLoginState = false
        this.tokenTimeStamp = 0
        this.transmissionKey = ""
        // Also blanks the saved pluginToken in the plugin preferences using the bottom view's
        // context; if the view, its content view or its context is null, the stored value stays as
        // it was.
        SlideTabLayoutManager.getInstance().bottomSlideView?.let {
            it.contentView?.let {
                it.context?.let{
                    SPUtils.putKeyValue(it, "plugin", "pluginToken","")
                }
            }
        }
    }

    /**
     * Unlike getPluginCode, this hands the host's raw reply to the H5 side through
     * h5ReloadCodeData without parsing it. It also skips fetching bowClientInfo from the manager,
     * so it relies on an earlier call having set that field.
     */
    fun h5ReloadRequestGetClientCode(needAccess: Boolean, loginCallBack: LoginCallBack) {
        try {
            bowClientInfo?.getCode(object : CallBack {
                override var tag = loginCallBack.tag

                override fun onSuccess(data: String) {
                    Log.e(TAG, "onSuccess: $data")
                    h5ReloadCodeData = data
                    loginCallBack.onSuccess()
                }

                override fun onFail() {
                    Log.e(TAG, "onfail: ")
                    //重新登录
                    clearToken(loginCallBack, "-1", "前方拥挤，请稍后重试")
                }

                override fun onFail(code: ErrorCode) {
                    var errorCode = ""
                    var errorMsg = ""
                    when (code) {
                        ErrorCode.REQUESTFAILED -> {
                            errorCode = "-1"
                            errorMsg = "前方拥挤，请稍后重试"
                        }
                        ErrorCode.CANCELLOGIN -> {
                            errorCode = "-2"
                            errorMsg = "取消登录"
                        }
                    }
                    //重新登录
                    clearToken(loginCallBack, errorCode, errorMsg)
                }


                override fun onFail(code: String, msg: String) {
                    Log.e(TAG, "onFail(code: String, msg: String)")
                    //重新登录
                    clearToken(loginCallBack, code, msg)
                }
            }, needAccess)
        } catch (e: Exception) {
        }

    }

    /**
     * sSingle is created once, when InstanceHelper is first used.
     */
    object InstanceHelper {
        val sSingle = LoginUtil()
    }

    val TAG = "LoginUtil"

    companion object {
        /**
         * instance and getInstance() return the same object, one for field-style access and one
         * for method-style callers.
         */
        @JvmField val instance: LoginUtil = InstanceHelper.sSingle
        fun getInstance(): LoginUtil {
            return InstanceHelper.sSingle
        }
    }
}
