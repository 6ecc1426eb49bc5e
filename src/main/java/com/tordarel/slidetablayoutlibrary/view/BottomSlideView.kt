/*
 * Wraps a single BottomSlideViewPW and forwards the host activity's calls to it, keeping the
 * client info and both margins so the popup can be rebuilt later. init discards any existing popup
 * and builds a new one, and most other methods use ?. so they do nothing before init or after
 * onDestroy. The state flag makes show reach the popup only after a hide. A global layout listener
 * tracks the root view size and rebuilds the popup when that size changes.
 */
package com.tordarel.slidetablayoutlibrary.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.tordarel.slidetablayoutlibrary.interfaces.AssociatedPluginListenner
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager

class BottomSlideView(val activity: Activity) {

    /**
     * Set only by init. reInitPlugin reads it, so a rebuild before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clientInfo: BowClientInfo

    /**
     * Holds the last root view height seen by the layout listener. Zero means no size has been
     * recorded yet.
     */
    var windowHeight: Int = 0

    var windowWidth: Int = 0

    var pluginBottomMargin: Int = 0

    var marketBottomMargin: Int = 0

    // 是否需要延迟
    var isDelayed: Boolean = false
    val lock = Any()

    /**
     * True while the view counts as shown. It starts true, so show() before any hide() never calls
     * the popup.
     */
    var state: Boolean = true

    private var runnable: Runnable? = null

    private var mHandler = Handler(Looper.getMainLooper())

    private var bottomSlideViewPW: BottomSlideViewPW? = null

    val TAG: String = "BottomSlideView"



    /**
     * Read from the DevUtils singleton on every access, so it follows later changes there.
     */
    val APPID: String
        get() = DevUtils.getInstance().appId


    /**
     * Sets the mode on the shared DevUtils singleton, so every user of that singleton sees the
     * change.
     */
    fun setEnvironment(environment: BottomSlideView.EnvironmentMode) {
        when (environment) {
            // 开发环境
            BottomSlideView.EnvironmentMode.DEV -> {
                DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.DEV
            }
            // 测试环境
            BottomSlideView.EnvironmentMode.UAT -> {
                DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.UAT
            }
            // 正式环境
            BottomSlideView.EnvironmentMode.PRO -> {
                DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.PRO
            }
            // 灰度环境
            BottomSlideView.EnvironmentMode.GRAY -> {
                DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.GRAY
            }
        }
    }


    fun init(activity: Activity, clientInfo: BowClientInfo, pluginBottomMargin: Int, marketBottomMargin: Int) {
        this.clientInfo = clientInfo
        this.marketBottomMargin = marketBottomMargin
        this.pluginBottomMargin = pluginBottomMargin
        // init can run again, for example from reInitPlugin. The old popup is dismissed first so
        // two never exist at once.
        if (bottomSlideViewPW != null) {
            bottomSlideViewPW!!.dismiss()
            bottomSlideViewPW = null
        }
        bottomSlideViewPW = BottomSlideViewPW(activity)
        bottomSlideViewPW!!.init(activity, clientInfo, pluginBottomMargin, marketBottomMargin)
    }

    fun hide() {
        bottomSlideViewPW?.hide()
        state = false
    }


    fun show() {
        // After hide(), state is false, so show() calls the popup and sets state to true. A second
        // show() then does nothing.
        if(!state){
            bottomSlideViewPW?.show()
        }
        state = true
    }

    /**
     * 刷新插件
     */
    fun refreshPlugin() {
        bottomSlideViewPW?.refreshPlugin()
    }

    /**
     * 设置小程序的参数
     * @param state 动态参数
     */
    fun setState(state: String) {
        // Any exception from the popup is swallowed, so a rejected state string fails silently.
        try {
            bottomSlideViewPW?.setState(state)
        } catch (e: Exception) {
        }
    }


    fun getPluginRootView(): View? {
        // Returns null when there is no popup or it has no slideTabLayout.
        return bottomSlideViewPW?.slideTabLayout?.groupRL
    }

    fun setAssociatedPluginListenner(associatedPluginListenner: AssociatedPluginListenner) {
        SlideTabLayoutManager.getInstance().setAssociatedPluginListenner(associatedPluginListenner)
    }


    /**
     * 滑动那个底部插件就展开对应的底部插件
     * @param postion
     */
    fun slidePosition(postion: Int) {
        bottomSlideViewPW?.slidePosition(postion)
    }


    /**
     * 清除缓存
     */
    fun clearCache() {
        bottomSlideViewPW?.clearCache()
    }


    /**
     * 改变底部的高度
     * @param pluginBottomMargin
     * @param marketBottomMargin
     */
    fun refreshMarginHeight(pluginBottomMargin: Int, marketBottomMargin: Int) {
        // The fields are stored first so a later rebuild in reInitPlugin uses the new margins.
        this.pluginBottomMargin = pluginBottomMargin
        this.marketBottomMargin = marketBottomMargin
        bottomSlideViewPW?.refreshMarginHeight(pluginBottomMargin, marketBottomMargin)
    }




    fun onPause() {
        Log.e(TAG, "onPause: ")
        bottomSlideViewPW?.onPause()


    }


    fun onStop() {
        Log.e(TAG, "onStop: ")
    }


    fun onDestroy() {
        Log.e(TAG, "onDestroy: ")
        // Hidden and dismissed before the reference is dropped; the later calls that use ?. then do nothing.
        this.hide()
        this.bottomSlideViewPW?.dismiss()
        this.bottomSlideViewPW = null
    }


    private fun initGlobalLayoutListener() {
        val decorView = activity.window.decorView
        val rootView = decorView.rootView
        // Runs on every layout pass but acts only when the size changes. On the first pass, say
        // 1080x2340 against the stored 0x0, the size is only pushed to the manager and stored.
        // Rotating to 2340x1080 afterwards also triggers reInitPlugin.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            var width = rootView.width
            var height = rootView.height
            if (windowWidth != width || windowHeight != height) {
                SlideTabLayoutManager.getInstance().setScreenWidth(width)
                SlideTabLayoutManager.getInstance().setScreenHight(height)
                if (windowWidth != 0 && windowHeight != 0) {
                    // 窗口尺寸变化后重新初始化插件
                    reInitPlugin()
                }
                windowWidth = width
                windowHeight = height
            }
            Log.e(TAG, "initGlobalLayoutListener: " + windowWidth + "--" + windowHeight)
        }
    }


    /**
     * 当aciticity的朝向改变的时候，需要调整插件的位置
     */
    private fun reInitPlugin() {
        bottomSlideViewPW?.apply {
            hide()
            removeContentView()
            dismiss()
        }
        // Clears the ScreenUtil show flag before init builds the new popup.
        ScreenUtil.getInstance().setCurrentShowState(false)
        init(activity, clientInfo, pluginBottomMargin, marketBottomMargin)
    }


    enum class EnvironmentMode {
        // 开发环境
        DEV,
        // 测试环境
        UAT,
        // 正式环境
        PRO,
        // 灰度环境
        GRAY
    }


}
