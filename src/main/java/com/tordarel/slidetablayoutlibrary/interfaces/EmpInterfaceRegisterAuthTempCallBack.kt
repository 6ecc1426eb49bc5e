/*
 * Last stage of register authorization, replying under tag to the JS request that began it.
 * onSuccess stores a getClientCodeH5 entry holding LoginUtil's tempAuthCode_H5, while JS gets only
 * retCode 1 without the code. Failures store their code and message under the same key.
 */
package com.tordarel.slidetablayoutlibrary.interfaces

import android.content.Intent

import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil

class EmpInterfaceRegisterAuthTempCallBack(override var tag: Int, private val empInterface: EmpInterface) : LoginCallBack {
    override fun onBind(isBind: Boolean) {

    }


    override fun oAuth(isAuth: Boolean) {
        // Only a true isAuth opens SlideWebActivity on LoginUtil's H5AUTHPAGE. Either way, JS is
        // then told retCode 1.
        if (isAuth) {
            //打开授权页面
            val intent = Intent(empInterface.context, SlideWebActivity::class.java)
            intent.putExtra("PAGE", LoginUtil.getInstance().H5AUTHPAGE)
            empInterface.context.startActivity(intent)
        }
        //返回结果给js
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
    }

    override fun onSuccess() {
        // tempAuthCode_H5 is read when this runs, so it has to be set before success is reported.
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"1\",\"retMsg\":\"成功\",\"tempAuthCode\":\"" + LoginUtil.getInstance().tempAuthCode_H5 + "\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
    }

    override fun onFail(errorCode: String, errorMsg: String) {
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"$errorCode\",\"retMsg\":\"$errorMsg\"}")
    }

    override fun onFail() {
        empInterface.dataCallBack.add("getClientCodeH5", "{\"retCode\":\"0\",\"retMsg\":\"授权码获取失败\"}")
        empInterface.dataCallBack.sendJSData(tag, "{\"retCode\":\"1\",\"retMsg\":\"成功\"}")
    }

}
