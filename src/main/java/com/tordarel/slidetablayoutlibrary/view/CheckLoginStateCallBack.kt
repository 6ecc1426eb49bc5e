/*
 * Login callback whose only reaction is to have the SlideTabLayout refresh its quick link on
 * success; every failure, bind and auth result is ignored.
 */
package com.tordarel.slidetablayoutlibrary.view

import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack

/**
 * 检查登录状态
 */
class CheckLoginStateCallBack(private val slideTabLayout: SlideTabLayout) : LoginCallBack {
    override var tag: Int = -1

    override fun onSuccess() {
        slideTabLayout.refreshQuickLink()
    }

    override fun onFail(errorCode: String, errorMsg: String) {}
    override fun onFail() {}
    override fun onBind(isBind: Boolean) {}
    override fun oAuth(isAuth: Boolean) {}
}
