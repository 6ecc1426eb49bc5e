/*
 * Answers an H5 auth-code request through empInterface.dataCallBack. Success replies with retCode
 * 1 and the code from LoginUtil.getTempAuthCode_H5. Failures reply with the supplied code and
 * message, or with a fixed retCode 0. Bind and authorization results send no reply; instead they
 * open SlideWebActivity on a page chosen from LoginUtil.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class ClientCodeH5AuthCallBack(override var tag: Int, private val empInterface: EmpInterface) : LoginCallBack {
    override fun onSuccess() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().getTempAuthCode_H5() + "\"}")
    }

    /**
     * Only an unbound result opens the plugin auth page. A bound result does nothing here.
     */
    override fun onBind(isBind: Boolean) {
        if (!isBind) {
            //未绑定
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getPLUGINAUTHPAGE())
            empInterface.context.startActivity(intent)
        }
    }

    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"" + errorCode + "\",\"retMsg\":\"" + errorMsg + "\"}")
    }

    override fun onFail() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
    }

    /**
     * Both outcomes start an activity: true shows the H5 auth page and false shows the plugin auth
     * page.
     */
    override fun oAuth(isAuth: Boolean) {
        if (isAuth) {
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getH5AUTHPAGE())
            empInterface.context.startActivity(intent)
        } else {
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().getPLUGINAUTHPAGE())
            empInterface.context.startActivity(intent)
        }
    }

}
