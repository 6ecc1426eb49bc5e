/*
 * Handles the HTTP result of fetching the tab configuration for a SlideTabLayout, writing the
 * parsed result into its dataBean and signalling its messageHandler. Both outcomes first call
 * checkLoginState. Valid JSON with code "000000" either clears dataBean and sends MESSAGEREFRESH,
 * or stores a converted DataBean, sends MESSAGEINIT and applies gray and theme settings. Another
 * code or invalid JSON hides the layout, and a network failure also restarts polling before hiding
 * it.
 */
package com.tordarel.slidetablayoutlibrary.view

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSON
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.http.ICallBack
import com.tordarel.slidetablayoutlibrary.model.responsemodel.ViewData
import com.tordarel.slidetablayoutlibrary.utils.MapToObj
import okhttp3.Call

/**
 * 获取 Slide Tab 回调
 */
class FetchQuickLinkCallBack(private val slideTabLayout: SlideTabLayout) : ICallBack {
    override var loginCallBack: LoginCallBack? = null

    override fun onSuccessful(call: Call, data: String) {
        // 刷新登录状态
        slideTabLayout.checkLoginState()
        if (JSON.isValid(data)) {
            val viewData = JSON.parseObject(data, ViewData::class.java)
            if (TextUtils.equals(viewData.code, "000000")) {
                // An empty data field is the only case that sets dataBean to null here.
                if (TextUtils.isEmpty(viewData.data)) {
                    slideTabLayout.dataBean = null
                    slideTabLayout.messageHandler?.sendEmptyMessage(slideTabLayout.MESSAGEREFRESH)
                } else {
                    // The data field is itself a JSON string: it is parsed into a map and then
                    // turned into a DataBean by MapToObj. An exception from these steps is caught
                    // with no log and no change to visibility.
                    try {
                        slideTabLayout.dataBean = MapToObj.mapToObj(
                            JSON.parseObject(viewData.data, MutableMap::class.java),
                            ViewData.DataBean::class.java
                        )
                        slideTabLayout.messageHandler?.sendEmptyMessage(slideTabLayout.MESSAGEINIT)
                        // Missing values fall back to 0 for gray and -1 for theme color.
                        slideTabLayout.slideLayoutManager.setGray(slideTabLayout.dataBean?.isGray ?: 0)
                        slideTabLayout.slideLayoutManager.setThemeColor(slideTabLayout.dataBean?.themeColor ?: -1)
                    } catch (ignored: Exception) {
                    }
                }
            } else {
                // View changes and the log are posted so they run on the view's thread.
                slideTabLayout.post {
                    slideTabLayout.visibility = View.GONE
                    Log.e(slideTabLayout.TAG, "状态异常：" + viewData.code)
                }
            }
        } else {
            slideTabLayout.post {
                slideTabLayout.visibility = View.GONE
                Log.e(slideTabLayout.TAG, "JSON数据格式有误，无法解析")
            }
        }
    }

    override fun onFailure(call: Call, errorMsg: String) {
        // 刷新登录状态
        slideTabLayout.checkLoginState()
        // Polling restarts inside the same posted block that hides the layout.
        slideTabLayout.post {
            slideTabLayout.startPolling()
            slideTabLayout.visibility = View.GONE
            Log.e(slideTabLayout.TAG, "报错啦：" + errorMsg!!)
        }
    }
}
