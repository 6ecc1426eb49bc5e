/*
 * Handles the HTTP result of refreshing the tab configuration for a SlideTabLayout. On any
 * response it first stores the current login token as pluginToken in the plugin preferences, then
 * parses the body the same way as the fetch callback. Code "000000" with empty data clears
 * dataBean; otherwise the converted DataBean replaces it and gray and theme color are applied.
 * Errors are only logged on the view's thread and visibility is never changed, while a network
 * failure restarts polling.
 */
package com.tordarel.slidetablayoutlibrary.view

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.http.ICallBack
import com.tordarel.slidetablayoutlibrary.model.responsemodel.ViewData
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.MapToObj
import com.tordarel.slidetablayoutlibrary.utils.SPUtils
import okhttp3.Call

class RefreshQuickLinkCallBack(private val slideTabLayout: SlideTabLayout) : ICallBack {
    override var loginCallBack: LoginCallBack? = null

    override fun onSuccessful(call: Call, data: String) {
        // The token is saved before the body is checked, so it is recorded even when the response
        // is invalid or carries another code.
        SPUtils.putKeyValue(slideTabLayout.context, "plugin", "pluginToken", LoginUtil.getInstance().token)
        if (JSON.isValid(data)) {
            val viewData = JSON.parseObject(data, ViewData::class.java)
            if (TextUtils.equals(viewData.code, "000000")) {
                if (TextUtils.isEmpty(viewData.data)) {
                    slideTabLayout.dataBean = null
                    slideTabLayout.messageHandler?.sendEmptyMessage(slideTabLayout.MESSAGEREFRESH)
                } else {
                    try {
                        slideTabLayout.dataBean = MapToObj.mapToObj(
                            JSON.parseObject(viewData.data, MutableMap::class.java),
                            ViewData.DataBean::class.java
                        )
                        // Unlike the initial fetch, a successful parse sends MESSAGEREFRESH rather
                        // than MESSAGEINIT.
                        slideTabLayout.messageHandler?.sendEmptyMessage(slideTabLayout.MESSAGEREFRESH)
                        slideTabLayout.slideLayoutManager.setGray(slideTabLayout.dataBean?.isGray ?: 0)
                        slideTabLayout.slideLayoutManager.setThemeColor(slideTabLayout.dataBean?.themeColor ?: -1)
                    } catch (ignored: Exception) {
                        // The logged code here is always "000000", because this branch is only
                        // reached after that check.
                        slideTabLayout.post { Log.e(slideTabLayout.TAG, "状态异常：" + viewData.code) }
                    }
                }
            } else {
                slideTabLayout.post { Log.e(slideTabLayout.TAG, "状态异常：" + viewData.code) }
            }
        } else {
            slideTabLayout.post { Log.e(slideTabLayout.TAG, "JSON数据格式有误，无法解析") }
        }
    }

    override fun onFailure(call: Call, errorMsg: String) {
        // Polling restarts, but the layout stays visible.
        slideTabLayout.post {
            slideTabLayout.startPolling()
            Log.e(slideTabLayout.TAG, "报错啦：" + errorMsg!!)
        }
    }
}
