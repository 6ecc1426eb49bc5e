/*
 * Drives a polling loop in which every response, success or failure, reposts
 * slideTabLayout.runnable on messageHandler with a 30000 ms delay. On success the body is read as
 * a content version; a reload saves it, sends MESSAGECHECK, then requests the menu config.
 */
package com.tordarel.slidetablayoutlibrary.view

import android.text.TextUtils
import android.util.Log
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.http.ICallBack
import com.tordarel.slidetablayoutlibrary.utils.SPUtils
import okhttp3.Call

/**
 * 状态轮训回调
 */
class StartPollingCallBack(private val slideTabLayout: SlideTabLayout) : ICallBack {
    override var loginCallBack: LoginCallBack? = null

    override fun onSuccessful(call: Call, data: String) {
        // 内容版本变化或视图尚未创建时，保存新版本并重新获取菜单配置
        if (!TextUtils.isEmpty(data) && !TextUtils.equals(SPUtils.getStringValue(slideTabLayout.context, "plugin", "contentVersion"), data) || slideTabLayout.groupRL == null) {
            SPUtils.putKeyValue(slideTabLayout.context, "plugin", "contentVersion", data!!)
            slideTabLayout.messageHandler?.sendEmptyMessage(slideTabLayout.MESSAGECHECK)
            slideTabLayout.slideLayoutManager.getMenuConfig()
        }
        slideTabLayout.messageHandler?.postDelayed(slideTabLayout.runnable, 30000)
    }

    override fun onFailure(call: Call, errorMsg: String) {
        Log.e(slideTabLayout.TAG, "onFailure: $errorMsg")
        slideTabLayout.messageHandler?.postDelayed(slideTabLayout.runnable, 30000)
    }
}
