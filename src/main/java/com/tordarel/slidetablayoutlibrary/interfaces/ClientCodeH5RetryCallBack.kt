/*
 * Follows the same steps as ClientCodeH5CallBack, in the same order. Outer success stores
 * LoginUtil's token through SPUtils under "plugin"/"pluginToken". A nested LoginCallBack then
 * fetches an H5 temporary code for the constructor's board sys id and channel type. That nested
 * callback replies with the code, or with a failure, under the constructor's id. The outer
 * callback sends only failure replies, and its parameterless text names the token. An unbound or
 * unauthorized outer result opens SlideWebActivity on the plugin auth page.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.SPUtils

class ClientCodeH5RetryCallBack(private val id: Int, private val empInterface: EmpInterface, private val targetBoardSysId: String, private val targetChannelType: String) : LoginCallBack {
    override var tag: Int = id
    override fun onSuccess() {
        // Storing happens first, so the token persists whatever the code request returns.
        SPUtils.putKeyValue(empInterface.context, "plugin", "pluginToken", LoginUtil.getInstance().getToken())
        LoginUtil.getInstance().getH5TempAuthCode(targetBoardSysId, targetChannelType, object : LoginCallBack {
            override var tag: Int = id

            override fun onBind(isBind: Boolean) {

            }

            override fun onSuccess() {
                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().getTempAuthCode_H5() + "\"}")
            }

            // The H5 auth page opens only on true, and no reply is sent from here.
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

            // A failed code fetch replies with retCode 0.
            override fun onFail() {
                empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
            }

        })
    }

    /**
     * Only an unbound result leads anywhere, namely to the plugin auth page.
     */
    override fun onBind(isBind: Boolean) {
        if (!isBind) {
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getPLUGINAUTHPAGE())
            empInterface.context.startActivity(intent)
        }
    }

    override fun oAuth(isAuth: Boolean) {
        // This is the inverse of the inner handler: a false result opens the plugin auth page.
        if (!isAuth) {
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getPLUGINAUTHPAGE())
            empInterface.context.startActivity(intent)
        }
    }

    /**
     * The supplied code and message are inserted into the JSON as received.
     */
    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"" + errorCode + "\",\"retMsg\":\"" + errorMsg + "\"}")
    }

    override fun onFail() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"token获取失败\"}")
    }
}
