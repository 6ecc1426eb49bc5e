/*
 * Finishes a bind-then-fetch flow once a CallBack reports success. Non-empty data that
 * DevUtils.isValidityUrl accepts starts LoginUtil.bindUserAuthController with a nested
 * LoginCallBack. After a successful bind, the request keys registered in empInterface.dataCallBack
 * decide the next step. Under "getClientCodeH5" it fetches an H5 temporary auth code and stores
 * the outcome under that key. Otherwise, under "login", it stores a success entry. Every reply
 * goes through sendJSData with the tag taken from the constructor's id.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import android.text.TextUtils
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class BindAppAndClientCodeCallBack(private val id: Int, private val empInterface: EmpInterface) : CallBack {
    /**
     * The nested callbacks set their own tag from the same id, so every reply carries that one
     * value.
     */
    override var tag: Int = id
    override fun onSuccess(data: String) {
        // Both checks must pass before anything else runs. The data string is not used after this
        // test, and data that fails it ends the flow without a reply.
        if (!TextUtils.isEmpty(data) && DevUtils.getInstance().isValidityUrl(data)) {
            LoginUtil.getInstance().bindUserAuthController(object : LoginCallBack {
                override var tag: Int = id

                // A false bind result replies with retCode -6. A true result sends nothing from
                // this method.
                override fun onBind(isBind: Boolean) {
                    if (!isBind) {
                        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"-6\",\"retMsg\":\"绑定中国邮政会员失败，手机号已注册为中国邮政会员，且已绑定了本板块的其它用户。\"}")
                    }
                }

                override fun onSuccess() {
                    // A getParentkey result of -1 counts as the key being absent.
                    // "getClientCodeH5" is tested first, so when both keys are registered only the
                    // auth-code branch runs.
                    if (empInterface.dataCallBack.getParentkey("getClientCodeH5") != -1) {
                        // Board sys id and channel type are read from LoginUtil rather than passed
                        // into this class.
                        LoginUtil.getInstance().getH5TempAuthCode(LoginUtil.getInstance().getTargetBoardSysId(), LoginUtil.getInstance().getTargetChannelType(), object : LoginCallBack {
                            override var tag: Int = id

                            override fun onBind(isBind: Boolean) {

                            }

                            override fun onSuccess() {
                                // The full result with the code is stored under the key, while the
                                // direct reply carries only retCode 1.
                                empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().getTempAuthCode_H5() + "\"}")
                                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
                            }

                            // A true isAuth opens SlideWebActivity with the H5 auth page in the
                            // PAGE extra. In both cases retCode 1 is sent.
                            override fun oAuth(isAuth: Boolean) {
                                if (isAuth) {
                                    val intent = Intent(empInterface.context, SlideWebActivity::class.java)
                                    intent.putExtra("PAGE", LoginUtil.getInstance().getH5AUTHPAGE())
                                    empInterface.context.startActivity(intent)
                                }
                                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
                            }

                            override fun onFail(errorCode: String, errorMsg: String) {
                                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"" + errorCode + "\",\"retMsg\":\"" + errorMsg + "\"}")
                            }

                            override fun onFail() {
                                // The stored entry records retCode 0, but the direct reply still
                                // reports retCode 1. The failure shows only in the stored entry.
                                empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
                                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
                            }

                        })
                    } else if (empInterface.dataCallBack.getParentkey("login") != -1) {
                        // The login branch stores the same success JSON under "login" and also
                        // sends it directly.
                        empInterface.dataCallBack.add("login", "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
                        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
                    }
                }

                // The parameterless failure maps to retCode -2.
                override fun onFail() {
                    empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"-2\",\"retMsg\":\"未绑定未授权\"}")
                }

                // The error code and message are spliced into the JSON text exactly as received.
                override fun onFail(errorCode: String, errorMsg: String) {
                    empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"" + errorCode + "\",\"retMsg\":\"" + errorMsg + "\"}")
                }

                override fun oAuth(isAuth: Boolean) {

                }
            })
        }
    }

    override fun onFail(code: String, msg: String) {

    }

    override fun onFail() {

    }

    override fun onFail(code: ErrorCode) {
        TODO("Not yet implemented")
    }
}
