/*
 * Runs a two-step H5 auth-code flow. The outer onSuccess saves LoginUtil's token through SPUtils
 * under "plugin"/"pluginToken". It then requests a temporary code for the board sys id and channel
 * type given to the constructor. A nested LoginCallBack sends the code or a failure using the same
 * id. The outer callback replies only on failure, and its parameterless failure text names the
 * token. Unbound or unauthorized outer results open SlideWebActivity on the plugin auth page.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.SPUtils

class ClientCodeH5CallBack(private val id: Int, private val empInterface: EmpInterface, private val targetBoardSysId: String, private val targetChannelType: String) : LoginCallBack {
    override var tag: Int = id
    override fun onSuccess() {
        // The token is saved before the code request starts, so it stays stored even if that
        // request later fails.
        SPUtils.putKeyValue(empInterface.context, "plugin", "pluginToken", LoginUtil.getInstance().getToken())
        // The target ids come from the constructor, so each instance fetches a code for one fixed
        // board and channel.
        LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, object : LoginCallBack {
            override var tag: Int = id

            override fun onBind(isBind: Boolean) {

            }

            override fun onSuccess() {
                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().getTempAuthCode_H5() + "\"}")
            }

            // The inner oAuth opens the H5 auth page only when isAuth is true. It sends no reply
            // in either case.
            override fun oAuth(isAuth: Boolean) {
                if (isAuth) {
                    val intent = Intent(empInterface.context, SlideWebActivity::class.java)
                    intent.putExtra("PAGE", LoginUtil.getInstance().getH5AUTHPAGE())
                    empInterface.context.startActivity(intent)
                }
            }

            override fun onFail(errorCode: String, errorMsg: String) {
                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"" + errorCode + "\",\"retMsg\":\"" + errorMsg + "\"}")
            }

            // A failed code request replies with retCode 0.
            override fun onFail() {
                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
            }

        })
    }

    /**
     * A bound result does nothing here; only false opens the plugin auth page.
     */
    override fun onBind(isBind: Boolean) {
        if (!isBind) {
            //未绑定
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getPLUGINAUTHPAGE())
            empInterface.context.startActivity(intent)
        }
    }

    override fun oAuth(isAuth: Boolean) {
        // The outer oAuth is the reverse of the inner one: only false opens a page, and that page
        // is the plugin auth page.
        if (!isAuth) {
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getPLUGINAUTHPAGE())
            empInterface.context.startActivity(intent)
        }
    }

    /**
     * The code and message go into the JSON text unescaped.
     */
    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"" + errorCode + "\",\"retMsg\":\"" + errorMsg + "\"}")
    }

    override fun onFail() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"token获取失败\"}")
    }
}
