/*
 * Receives the outcome of the login and authorization flow that EmpLoginCallBack starts and turns
 * it into a JSON reply to the web page under tag. When oAuth or onBind report false, it opens
 * SlideWebActivity on PLUGINAUTHPAGE instead.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.SPUtils

class EmpLoginAuthCallBack(private val id: Int, private val ei: EmpInterface) : LoginCallBack {
    override var tag: Int = id

    override fun onSuccess() {
        // The current LoginUtil token is saved under "plugin"/"pluginToken" before success is
        // sent.
        SPUtils.putKeyValue(
            ei.context,
            "plugin",
            "pluginToken",
            LoginUtil.getInstance().token
        )
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")

    }

    override fun oAuth(isAuth: Boolean) {
        if (!isAuth) {
            val intent = Intent(ei.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().PLUGINAUTHPAGE)
            ei.context.startActivity(intent)
        } else {
            // With isAuth true no page opens, and only retCode -2 is sent.
            ei.dataCallBack.sendJSData(tag, " {\"retCode\":\"-2\",\"retMsg\":\"未绑定未授权\"}")

        }
    }

    override fun onBind(isBind: Boolean) {
        if (!isBind) {
            val intent = Intent(ei.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE",LoginUtil.getInstance().PLUGINAUTHPAGE)
            ei.context.startActivity(intent)
        }

    }

    override fun onFail(errorCode: String, errorMsg: String) {

        // errorCode and errorMsg are copied as given into retCode and retMsg.
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\""+errorCode+"\",\"retMsg\":\""+errorMsg+"\"}")
    }

    override fun onFail() {
        ei.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"token获取失败\"}")
    }
}
