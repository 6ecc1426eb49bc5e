/*
 * Follows the same steps as RefreshQuickLinkCallBack. Each response first saves the login token as
 * pluginToken in the plugin preferences. A body with code "000000" then either clears dataBean or
 * replaces it with a converted DataBean, and MESSAGEREFRESH is sent in both cases; a converted
 * bean also updates gray and theme color on slideLayoutManager. Invalid JSON, another code or a
 * conversion exception is only logged. A network failure restarts polling from a block posted to
 * the view.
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

class RefreshQuickLinkRmTokenCallBack(private val slideTabLayout: SlideTabLayout) : ICallBack {
    override var loginCallBack: LoginCallBack? = null

    override fun onSuccessful(call: Call, data: String) {
        // This runs before validation, so the token is stored whatever the body contains.
        SPUtils.putKeyValue(slideTabLayout.context, "plugin", "pluginToken", LoginUtil.getInstance().token)
        if (JSON.isValid(data)) {
            val viewData = JSON.parseObject(data, ViewData::class.java)
            // Only this code leads to dataBean being changed.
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
                        // The message is sent before gray and theme color are set, with fallbacks
                        // 0 and -1.
                        slideTabLayout.messageHandler?.sendEmptyMessage(slideTabLayout.MESSAGEREFRESH)
                        slideTabLayout.slideLayoutManager.setGray(slideTabLayout.dataBean?.isGray ?: 0)
                        slideTabLayout.slideLayoutManager.setThemeColor(slideTabLayout.dataBean?.themeColor ?: -1)
                    } catch (ignored: Exception) {
                        // The logged code is always "000000" here.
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
        // No visibility change happens on failure.
        slideTabLayout.post {
            slideTabLayout.startPolling()
            Log.e(slideTabLayout.TAG, "报错啦：" + errorMsg!!)
        }
    }
}
