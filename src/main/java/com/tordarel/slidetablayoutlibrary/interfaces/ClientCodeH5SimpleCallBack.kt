/*
 * Replies to a request for the H5 temporary auth code. On success it sends retCode 1 with the
 * value of LoginUtil.getTempAuthCode_H5 under the constructor's tag. On failure it sends the given
 * code and message, or a fixed retCode 0. Bind and authorization results reply with nothing;
 * instead they open SlideWebActivity on a page taken from LoginUtil.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class ClientCodeH5SimpleCallBack(override var tag: Int, private val empInterface: EmpInterface) : LoginCallBack {
    override fun onSuccess() {
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().getTempAuthCode_H5() + "\"}")
    }

    /**
     * A bound result is ignored, and an unbound one opens the plugin auth page.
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
     * Either outcome launches an activity: true gives the H5 auth page, false the plugin auth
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
