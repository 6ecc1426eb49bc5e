/*
 * Holds process-wide state for the slide tab bar in one shared instance. This includes the login
 * flag, client info, screen and tab measurements, animation flags, colours and the menu
 * configuration. Other classes read and write these fields directly or through the get/set pairs,
 * and both routes touch the same backing fields. Click throttling keeps its last click time here.
 * getMenuConfig reads bowClientInfo's channelId when it is called, fetches the menu configuration
 * asynchronously and later stores the reply's data string in menuListConfig.
 */
package com.tordarel.slidetablayoutlibrary.utils

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tordarel.slidetablayoutlibrary.interfaces.AssociatedPluginListenner
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.interfaces.LoginCallBack
import com.tordarel.slidetablayoutlibrary.interfaces.http.ICallBack
import com.tordarel.slidetablayoutlibrary.view.BottomSlideViewPW
import okhttp3.Call

/**
 * The private constructor leaves the object created in InstanceHelper as the only instance.
 */
class SlideTabLayoutManager private constructor() {

    companion object {
        @JvmField val instance: SlideTabLayoutManager = InstanceHelper.sSingle // 提供获取实例的方法
        fun getInstance() = instance
    }

    // 使用静态内部类持有单例
    object InstanceHelper {
        val sSingle = SlideTabLayoutManager()
    }

    //    初始化
    @JvmField var isLogin: Boolean = false // false 未登录 true 已登录
    /**
     * Starts at 0, so the first isRepeatClick call sees a very large gap and reports a fresh
     * click.
     */
    var lastClickTime: Long = 0 // 记录上次点击时间
    @JvmField var bowClientInfo: BowClientInfo? = null
    @JvmField var associatedPluginListenner: AssociatedPluginListenner? = null

    //    初始化后设置
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHight: Int = 0
    @JvmField var lTabWidth = 0;
    var EXPLANDBTNWIDTH: Int = 0 //展开按钮的宽度
    @JvmField var tabWidth = 0   // 收缩按钮宽
    var animationSteer = false  // 动画执行方向 false - 展开  true - 缩小
    var animationTransting = false  // 动画还没执行完成 false - 执行完毕  true - 还有动画没执行

    @JvmField var shrinkAnimateState = "1" //收缩时是否有动画 0 - 无动画   1 - 有动画
    var pluginGrayState = "0" //插件是否需要置灰 0-否 1-是
    var bottomSlideView: BottomSlideViewPW? = null

    @JvmField var themeColor = -1
    var pluginBgColor = "#FFFFFFFF"
    var pluginShopColor = "#FFFFFFFF"
    @JvmField var isGray: Int = 0
    /**
     * Stays empty until getMenuConfig receives a success reply, and holds the raw data string
     * rather than parsed JSON.
     */
    var menuListConfig = "" //菜单配置接口返回的 data 内容

    @JvmField var tabMargin: Int = 0
    @JvmField var tabPadding: Int = 0
    var animationTipTransCount: Int = 0

    // Java-style accessors that the bar's classes call
    fun isLogin() = isLogin
    fun setLogin(v: Boolean) { isLogin = v }
    fun getBowClientInfo() = bowClientInfo
    fun setBowClientInfo(v: BowClientInfo?) { bowClientInfo = v }
    fun getAssociatedPluginListenner() = associatedPluginListenner
    fun setAssociatedPluginListenner(v: AssociatedPluginListenner?) { associatedPluginListenner = v }
    fun getScreenWidth() = screenWidth
    fun setScreenWidth(v: Int) { screenWidth = v }
    fun getScreenHight() = screenHight
    fun setScreenHight(v: Int) { screenHight = v }
    fun getLTabWidth() = lTabWidth
    fun setLTabWidth(v: Int) { lTabWidth = v }
    fun getTabWidth() = tabWidth
    fun setTabWidth(v: Int) { tabWidth = v }
    fun getShrinkAnimateState() = shrinkAnimateState
    fun setShrinkAnimateState(v: String) { shrinkAnimateState = v }
    fun getThemeColor() = themeColor
    fun setThemeColor(v: Int) { themeColor = v }
    fun isGray() = isGray
    fun setGray(v: Int) { isGray = v }
    fun getTabMargin() = tabMargin
    fun setTabMargin(v: Int) { tabMargin = v }
    fun getTabPadding() = tabPadding
    fun setTabPadding(v: Int) { tabPadding = v }

    /**
     * 判断是否为重复点击，根据指定的间隔时间判断。
     *
     * @param interval 指定的时间间隔，单位为毫秒。
     * @return true 表示当前点击不是重复点击，false 表示当前点击是重复点击。
     */
    fun isRepeatClick(interval: Long): Boolean {
        // The check is strict: with interval 500 and a previous click at 1000 ms, a click at 1500
        // ms gives 500 > 500, which is false, so it counts as a repeat.
        val ret = System.currentTimeMillis() - lastClickTime > interval
        // Updated even when a click is rejected, so a burst of taps spaced closer than interval
        // keeps being rejected. With interval 500, taps at 1400 and 1800 ms after one at 1000 ms
        // both return false.
        lastClickTime = System.currentTimeMillis()
        return ret
    }


    private val MENULISTAPI = "/page/query/menu"
    /**
     * Returns at once, and the result arrives later through the callback. Any exception thrown
     * while building or sending the request is swallowed, so callers never see it.
     */
    fun getMenuConfig() {

        try {
            OkHttpUtils.builder()
                .url(MENULISTAPI)
                .addHeader("token", LoginUtil.instance.token)
                .addParamForm("boardSysId", bowClientInfo?.channelId)
                .get()
                .async(object : ICallBack {
                    override var loginCallBack: LoginCallBack? = null
                    override fun onSuccessful(call: Call, data: String) {
                        // Invalid JSON, or any code other than "000000", leaves menuListConfig
                        // untouched, so an earlier successful value is kept.
                        if (JSON.isValid(data)) {
                            var json: JSONObject = JSON.parseObject(data)
                            if (TextUtils.equals(json.getString("code"), "000000")) {
                                try {
                                    menuListConfig = json.getString("data")
                                } catch (e: Exception) {}

                            }
                        }
                    }

                    // Failures are only logged, and the previous menuListConfig stays as it was.
                    override fun onFailure(call: Call, errorMsg: String) {
                        Log.e(TAG, "onFailure: $errorMsg")
                    }

                })
        } catch (e: Exception) {
        }

    }

    private val TAG = "SlideTabLayoutManager"

}
