/*
 * Shows a bottom-anchored row of tabs that the user drags sideways: dragging right moves the whole
 * view by translationX until only a narrow button stays at the screen edge, and dragging left
 * scrolls the content toward a full-screen SlideWebView laid out to the right of the tabs. init
 * starts the requests, and MessageHandler builds the tabs from dataBean through organizeTabsView
 * or refreshTabsView. setState drives the named states kept in currentState: it animates x or
 * scrollX, then resizes the view and reports its touch area to ScreenUtil.createTabGroupRect.
 * Flags in the SlideTabLayoutManager singleton coordinate the hint, the shrink bounce and touch
 * handling. init must run first, since it assigns the lateinit fields.
 */
package com.tordarel.slidetablayoutlibrary.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Scroller

import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.activity.SlideWebActivity
import com.tordarel.slidetablayoutlibrary.enums.ErrorCode
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.interfaces.CallBack
import com.tordarel.slidetablayoutlibrary.interfaces.SlideTabLayoutImpl
import com.tordarel.slidetablayoutlibrary.model.responsemodel.ViewData
import com.tordarel.slidetablayoutlibrary.model.viewmodel.SlideTabInfo
import com.tordarel.slidetablayoutlibrary.model.viewmodel.ViewLocation
import com.tordarel.slidetablayoutlibrary.utils.DataCheckUtil
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.OkHttpUtils
import com.tordarel.slidetablayoutlibrary.utils.SPUtils
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager
import com.tordarel.slidetablayoutlibrary.view.childview.SlideTab
import com.tordarel.slidetablayoutlibrary.view.childview.SlideTabBanner
import com.tordarel.slidetablayoutlibrary.view.childview.SlideWebView
import com.tordarel.slidetablayoutlibrary.view.toolsview.RoundImageView

import kotlin.math.min

/**
 * ViewGroup whose children sit side by side in one horizontal row: first groupRL with the tab
 * strip, then slideWebView. onMeasure records each child's box, and onLayout pins every child but
 * the last to the bottom of the view. It handles tab clicks itself, implements the
 * SlideTabLayoutImpl contract for the host, and receives "closeWeb" and "Banner" from the web view
 * through callback.
 */
class SlideTabLayout : ViewGroup, View.OnClickListener, SlideTabLayoutImpl<SlideTabInfo>, SlideWebView.WebCallBack {

    /**
     * Container for the frame image, background image and tabGroup. A null value means no tab row
     * exists, so MessageHandler builds one with organizeTabsView instead of refreshing it with
     * refreshTabsView.
     */
    var groupRL: RelativeLayout? = null

    /**
     * Radius handed to both background images: half a tab width plus one tab margin, e.g. tabWidth
     * 186 and margin 30 give 123.
     */
    var bgViewCorner: Float = 0F

    /**
     * Horizontal LinearLayout that holds the tabs in click order; it is replaced with a new
     * instance on every build.
     */
    var tabGroup: LinearLayout? = null

    private var bgImageView: RoundImageView? = null

    private var frameImageView: RoundImageView? = null

    /**
     * Height of the tab strip: one tab width, a tab margin above and below, plus shadeWith, e.g.
     * 186 + 2 * 30 + 0 = 246.
     */
    private var groupHeight: Int = 0

    /**
     * Fixed at 0, so every shadeWith term adds nothing; a larger value would make the frame taller
     * than the background and inset the background by half of it.
     */
    val shadeWith: Int = 0

    var slideWebView: SlideWebView? = null

    /**
     * Border stroke for the background and frame images; loadBackground sets it to 0 for a black
     * or transparent colour, and it stays 0 for later builds.
     */
    private var borderWidth = 3F

    /**
     * Holds one of "SL_EXPLAND", "EXPLAND", "SHRINK", "HALFSHRINK" or "TILING"; checkState,
     * refreshMarginHeight and the hint read it to decide what may run next.
     */
    var currentState: String = "SL_EXPLAND"  //默认展开

    /**
     * The two-tab-wide mall tab at the right end of the row; its arrow is shown while expanded and
     * hidden while shrunk.
     */
    var lastTab: SlideTab? = null

    /**
     * The leftmost tab, a banner when built first; its arrow is shown only while the view is
     * shrunk or bouncing.
     */
    var firstTab: SlideTab? = null

    /**
     * Scroll distance treated as the edge of the tab strip in touch handling: tabWidth * (2 -
     * percent), e.g. 186 * 1.64 = 305.
     */
    private var hideLength: Int = 0
    /**
     * Distance between the screen bottom and this view, subtracted from every reported touch rect.
     */
    private var bottomMargin: Int = 0
    /**
     * Extra space under the tab strip, added to the view height in resetHeight and used as
     * groupRL's bottom margin.
     */
    private var spacePlugAndNav: Int = 0

    private var url: String = ""

    /**
     * clientInfo, screenUtil, slideLayoutManager, tabList and tabInfoList are assigned only in the
     * Activity variant of init; any read before that throws, and most methods hide that in their
     * own catch blocks.
     */
    lateinit var clientInfo: BowClientInfo

    lateinit var screenUtil: ScreenUtil

    lateinit var slideLayoutManager: SlideTabLayoutManager

    /**
     * Tab views in the order they are added: firstTab, the tabs from createCharlesArea, then
     * lastTab.
     */
    lateinit var tabList: MutableList<SlideTab>

    /**
     * Tab data in the same order as tabList. quickAccessClick uses the number in a tab's "tab_N"
     * tag as the index here, so entry 0 belongs to firstTab. A tab whose icon URL is empty adds no
     * entry, which moves later indexes down by one.
     */
    lateinit var tabInfoList: MutableList<SlideTabInfo>

    /**
     * Height of the tallest child including its vertical margins, plus padding; rebuilt on every
     * onMeasure.
     */
    var maxHeight: Int = 0

    /**
     * Sum of all child widths and horizontal margins, plus right padding. scrollLimit and
     * scrollLimitSpeed bound scrolling with maxWidth - width.
     */
    var maxWidth: Int = 0

    /**
     * Created in init, so it is bound to the Looper of the thread that calls init.
     */
    internal var messageHandler: MessageHandler? = null

    /**
     * Passes a null AttributeSet, so no XML attributes are read.
     */
    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    val TAG = "SlideTabLayout"

    /**
     * Moves the view into the named state. The expand branches slide translation back to 0 and
     * rewind scrolling, the shrink branches delegate to shrink, and "TILING" scrolls the web view
     * into place. Each branch resizes the view and reports the new touch rect after
     * ANIMATEDURATION, and any exception is swallowed. Unknown state names change nothing beyond
     * the button width.
     */
    fun setState(state: String) {
        // Cleared before anything else, so the animationTransting guards in the branches below
        // never stop this call.
        slideLayoutManager.animationTransting = false
        try {
            // Shrink animate state "0" keeps a short button (0.36 of a tab) and any other value a
            // wide one (1.1 tabs); with tabWidth 186, EXPLANDBTNWIDTH becomes 66 or 204.
            animePercent = if (TextUtils.equals(SlideTabLayoutManager.getInstance().getShrinkAnimateState(), "0")) {
                0.36F
            } else {
                1.1f
            }
            val animeSet = AnimatorSet() //初始化 AnimatorSet 对象
            slideLayoutManager.EXPLANDBTNWIDTH = (slideLayoutManager.tabWidth * animePercent).toInt()
            // Translation at which the shrunk view leaves EXPLANDBTNWIDTH plus one tab margin on
            // screen, e.g. 1080 - 66 - 30 = 984.
            val expLen = screenUtil.getScreenWidth(context) - slideLayoutManager.EXPLANDBTNWIDTH - slideLayoutManager.tabMargin
            // Only a repeated "TILING" request is ignored; every other state runs again even when
            // it is already current.
            if (TextUtils.equals(state, currentState) && TextUtils.equals(state, "TILING")) {
                return
            }//相同状态禁止操作
            when (state) {
                "SHRINK" -> {
                    shrink(state, expLen, animeSet)
                }

                "SL_EXPLAND" -> {
                    // Expansion waits while the hint animation runs (animationSteer true); callers
                    // that must expand at once use "EXPLAND", which clears the hint flags first.
                    if (slideLayoutManager.animationTransting) return
                    if (slideLayoutManager.animationSteer) return
                    Log.e(TAG, "setState: SL_EXPLAND")
                    currentState = state
                    // x is left plus translationX, so this animates from the current offset to 0.
                    // x is then set to 0 at once, so touch code sees the view as expanded during
                    // the animation, and smoothScrollBy(-scrollX) rewinds any scroll toward the
                    // web view.
                    animeSet.playTogether( //设置动画
                            ObjectAnimator.ofFloat(this, "translationX", x, 0F)
                                    .setDuration(ANIMATEDURATION))
                    x = 0F
                    smoothScrollBy(-scrollX, 0)
                    animeSet.start()
                    lastTab?.showArrow()
                    // Runs after the translation has finished. The strip rect is top =
                    // screenHeight - (height + bottomMargin), e.g. 2000 - (246 + 100) = 1654, and
                    // bottom = 2000 - 100 - spacePlugAndNav.
                    postDelayed({
                        resetHeight(groupHeight)
                        val top = ScreenUtil.getInstance().getScreenHeight(context) - (layoutParams.height + bottomMargin).toFloat()
                        val righ = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
                        val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin - spacePlugAndNav
                        ScreenUtil.getInstance().createTabGroupRect(0F, top, righ, bottom)
                        // The hint plays only when the user has never tiled (the "tilingState"
                        // preference is not "true") and no hint has run yet (count 0).
                        if (!TextUtils.equals("true", SPUtils.getStringValue(context, "plugin", "tilingState")) && slideLayoutManager.animationTipTransCount == 0)
                            tipUserExpland()
                        slideLayoutManager.getAssociatedPluginListenner()?.pluginExplanedCallBack(0f, top);
                    }, ANIMATEDURATION)
                    changePluginBgState("EXPLAND")
                    firstTab?.hideArrow()
                }
                "EXPLAND" -> {
                    // Same as "SL_EXPLAND" except that the hint is first marked finished (count 2,
                    // steer off), so this branch never waits on the hint and never starts one.
                    slideLayoutManager.animationSteer = false
                    slideLayoutManager.animationTipTransCount = 2
                    if (slideLayoutManager.animationTransting) return
                    if (slideLayoutManager.animationSteer) return
                    Log.e(TAG, "setState: SL_EXPLAND")
                    currentState = state
                    animeSet.playTogether( //设置动画
                            ObjectAnimator.ofFloat(this, "translationX", x, 0F)
                                    .setDuration(ANIMATEDURATION))
                    x = 0F
                    smoothScrollBy(-scrollX, 0)
                    animeSet.start()
                    lastTab?.showArrow()
                    postDelayed({
                        resetHeight(groupHeight)
                        val top = ScreenUtil.getInstance().getScreenHeight(context) - (layoutParams.height + bottomMargin).toFloat()
                        val righ = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
                        val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin - spacePlugAndNav
                        ScreenUtil.getInstance().createTabGroupRect(0F, top, righ, bottom)
                        slideLayoutManager.getAssociatedPluginListenner()?.pluginExplanedCallBack(0f, top);
                    }, ANIMATEDURATION)
                    changePluginBgState("EXPLAND")
                    firstTab?.hideArrow()
                }
                "HALFSHRINK" -> {
                    shrink(state, expLen, animeSet)
                }
                "TILING" -> {  //平铺
                    slideLayoutManager.animationSteer = false
                    slideLayoutManager.animationTipTransCount = 2
                    SPUtils.putKeyValue(context, "plugin", "tilingState", "true")
                    if (!slideLayoutManager.animationTransting) {
                        currentState = state
                        if (x > 0) {
                            setState("SL_EXPLAND")
                        }
                        // Waits for the expand animation, then scrolls right. From rest the
                        // distance is width + (2 - percent) * tabWidth, e.g. 1080 + 1.64 * 186 =
                        // 1385; from any other scroll position it is one view width.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (scrollX == 0)
                                smoothScrollBy((width + (2 - percent) * slideLayoutManager.tabWidth).toInt(), 0)
                            else
                                smoothScrollBy(width, 0)
                        }, ANIMATEDURATION)
                        // After the same delay the view grows to full screen height, the page
                        // reloads, and the touch rect covers the whole screen above bottomMargin.
                        postDelayed({
                            resetHeight(-1)
                            slideWebView?.refresh()
                            val righ = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
                            val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin
                            ScreenUtil.getInstance().createTabGroupRect(0F, 0F, righ, bottom)
                        }, ANIMATEDURATION)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Ends the hint, rewinds scrolling, and slides the view right to expLen if it is not already
     * past it; currentState changes only in that case. After ANIMATEDURATION it restores the strip
     * height, reports a rect whose left edge sits 50 px left of the visible button, and hands off
     * to animateTranslate for the optional bounce.
     */
    private fun shrink(state: String, expLen: Int, animeSet: AnimatorSet) {
        Log.e(TAG, "shrink")
        slideLayoutManager.animationSteer = false
        slideLayoutManager.animationTipTransCount = 2
        smoothScrollBy(-scrollX, 0)
        Log.e(TAG, "shrink--smoothScroll start")
        // A view already beyond expLen (for example after animateTranslate pushed it further) is
        // not animated back here.
        if (x <= expLen) {
            Log.e(TAG, "shrink--smoothScrolling x==" + x)
            // Tells the associated plugin listener that the view is moving before the slide
            // starts.
            slideLayoutManager.getAssociatedPluginListenner()?.onScrollCallBack()
            currentState = state
            animeSet.playTogether( //设置动画
                    ObjectAnimator.ofFloat(this, "translationX", x, expLen.toFloat())
                            .setDuration(ANIMATEDURATION))
            animeSet.start()
            Log.e(TAG, "shrink--animatorSetStart x==" + x)
            invalidate()
        }
        postDelayed({
            resetHeight(groupHeight)
            val top = screenUtil.getScreenWidth(context) - slideLayoutManager.EXPLANDBTNWIDTH - 50f
            val left = screenUtil.getScreenHeight(context) - (layoutParams.height + bottomMargin).toFloat()
            val righ = screenUtil.getScreenWidth(context).toFloat()
            val bottom = screenUtil.getScreenHeight(context).toFloat() - bottomMargin - spacePlugAndNav
            screenUtil.createTabGroupRect(top, left, righ, bottom)
            animateTranslate()
        }, ANIMATEDURATION)
        changePluginBgState("SHRINK")
        lastTab?.hideArrow()
    }

    /**
     * Fraction of a tab width used in the tab width formula, in hideLength and in the tiling
     * scroll distance.
     */
    var percent = 0.36F

    /**
     * Set once when the view is created and recomputed in setState, organizeTabsView and
     * animateTranslate, because the manager's shrink animate state can change between calls.
     */
    var animePercent = if (TextUtils.equals(SlideTabLayoutManager.getInstance().getShrinkAnimateState(), "0")) {
        0.36F
    } else {
        1.1f
    }

    //重设容器高度
    private fun resetHeight(len: Int) {
        try {
            val lp: ViewGroup.LayoutParams = layoutParams
            if (len == -1) {
                val screenHeight: Int = screenUtil.getScreenHeight(context)
                screenUtil.getBottomKeyboardHeight(context)
                screenUtil.getStatusBarHeight(context)

                while (layoutParams.height != (screenHeight)) {
                    lp.height = screenHeight
                    layoutParams = lp
                    invalidate()
                }
            } else {
                lp.height = len + spacePlugAndNav
                layoutParams = lp
                invalidate()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 获取手势位置相关变量
     */
    var tracker: VelocityTracker? = null

    /**
     * Created in init; onTouchEvent, onInterceptTouchEvent and computeScroll use it with !!, so
     * they fail before init.
     */
    var scroller: Scroller? = null

    /**
     * Stores the host's values, creates the handler, scroller and velocity tracker, fetches the
     * singletons and empty lists, then starts the first quick-link request. Any exception is
     * swallowed and the instance is still returned, so later calls may meet uninitialised lateinit
     * fields.
     */
    override fun init(activity: Activity, clientInfo: BowClientInfo, bottomMargin: Int, spacePlugAndNav: Int): SlideTabLayoutImpl<SlideTabInfo> {
        try {
            this.clientInfo = clientInfo
            messageHandler = MessageHandler()
            scroller = Scroller(context)
            tracker = VelocityTracker.obtain()  //获取的是一个手势动作的速度跟踪器
            screenUtil = ScreenUtil.getInstance()
            slideLayoutManager = SlideTabLayoutManager.getInstance()
            tabInfoList = arrayListOf()
            tabList = arrayListOf()
            this.bottomMargin = bottomMargin
            this.spacePlugAndNav = spacePlugAndNav
            slideLayoutManager.getMenuConfig()
            initLogin()
        } catch (e: Exception) {
        }
        return this
    }

    private fun initLogin() {
        fetchQuickLink()
    }

    /**
     * Asks the host client for its login state. Only valid JSON with retCode "1" counts as logged
     * in; on API 24 and above a missing token starts the auth flow, otherwise the quick-link data
     * is reloaded with the token. Every failure callback does nothing.
     */
    @SuppressLint("HandlerLeak")
    internal fun checkLoginState() {
        slideLayoutManager.getBowClientInfo()?.loginState(object : CallBack {

            override var tag = -1

            override fun onSuccess(loginData: String) {
                if (DataCheckUtil.getInstance().isValideJSONData(loginData)) {
                    val jsonObject = JSON.parseObject(loginData)
                    if (TextUtils.equals("1", jsonObject.getString("retCode"))) {
                        slideLayoutManager.setLogin(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (TextUtils.isEmpty(LoginUtil.getInstance().getToken())) {
                                LoginUtil.getInstance().userAuthController(true, CheckLoginStateCallBack(this@SlideTabLayout), true)
                            } else {
                                refreshQuickLink()
                            }
                        }
                    }
                }
            }

            override fun onFail(code: ErrorCode) {}
            override fun onFail(code: String, msg: String) {}
            override fun onFail() {
            }

        })
    }

    /**
     * Posted, so the request is built on the view's message queue: a GET through OkHttpUtils with
     * boardSysId set to the client's channelId, answered by FetchQuickLinkCallBack. If building or
     * sending throws, polling is scheduled instead.
     */
    private fun fetchQuickLink() { //获取插件快码
        post {
            try {
                val reqBody = OkHttpUtils.builder().url("/pluginfo/view")
                    .addParamForm("boardSysId", slideLayoutManager.getBowClientInfo()?.channelId)
                reqBody.get().async(FetchQuickLinkCallBack(this))
            } catch (e: Exception) {
                startPolling()
            }
        }
    }

    /**
     * Same request as fetchQuickLink but carrying the login token as a header, answered by
     * RefreshQuickLinkCallBack.
     */
    internal fun refreshQuickLink() { //获取插件快码
        post {
            try {
                val reqBody = OkHttpUtils.builder().url("/pluginfo/view")
                    .addHeader("token", LoginUtil.getInstance().getToken())
                    .addParamForm("boardSysId", slideLayoutManager.getBowClientInfo()?.channelId)
                reqBody.get().async(RefreshQuickLinkCallBack(this))
            } catch (e: Exception) {
                startPolling()
            }
        }
    }

    /**
     * Same request with any token header removed; MESSAGECHECK uses it before checking the login
     * again.
     */
    private fun refreshQuickLinkRmToken() { //获取插件快码
        post {
            try {
                val reqBody = OkHttpUtils.builder().url("/pluginfo/view").removeHeader("token")
                    .addParamForm("boardSysId", slideLayoutManager.getBowClientInfo()?.channelId)
                reqBody.get().async(RefreshQuickLinkRmTokenCallBack(this))
            } catch (e: Exception) {
                startPolling()
            }
        }
    }

    /**
     * Rebuilds everything from scratch: sizes, firstTab, the middle tabs from tabStyle, lastTab,
     * the two background images and the web view. Sizes follow the screen width: at 1080, padding
     * is 10, margin 30 and tabWidth (1080 - 50 - 30) / 5.36 = 186. On any failure the view is
     * emptied, hidden and the tab width reset to 0.
     */
    @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
    private fun organizeTabsView(tabStyle: String?) {
        try {
            slideLayoutManager.setTabWidth(0)
            tabInfoList.clear()
            tabList.clear()
            // Hiding, removing all children and clearing the ScreenUtil cache before showing again
            // means no old tab or web view survives a rebuild.
            this.visibility = GONE
            removeAllViews()
            invalidate()
            screenUtil.clearCache()
            this.visibility = VISIBLE
            val screenWidth = screenUtil.getScreenWidth(context)
            val screenHeight = screenUtil.getScreenHeight(context)
            slideLayoutManager.setTabPadding(screenWidth / 108)
            slideLayoutManager.setTabMargin(screenWidth / 36)
            slideLayoutManager.setTabWidth(((screenWidth - 5 * slideLayoutManager.getTabPadding() - slideLayoutManager.getTabMargin()) / (5 + percent)).toInt())

            animePercent = if (TextUtils.equals(SlideTabLayoutManager.getInstance().getShrinkAnimateState(), "0")) {
                0.36F
            } else {
                1.1f
            }
            // With tabWidth 186 the button width is 66 (state "0") or 204 (other values).
            slideLayoutManager.EXPLANDBTNWIDTH = (slideLayoutManager.tabWidth * animePercent).toInt()
            bgViewCorner = slideLayoutManager.getTabWidth()*0.5F+slideLayoutManager.getTabMargin()
            groupHeight = slideLayoutManager.getTabWidth() + slideLayoutManager.getTabMargin() * 2 + shadeWith
            val groupParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            tabGroup = LinearLayout(context)
            groupRL = RelativeLayout(context).apply {
                gravity = Gravity.CENTER
            }
            groupRL!!.setPadding(8, 0, 0, 0)
            tabGroup?.orientation = LinearLayout.HORIZONTAL
            tabGroup?.gravity = Gravity.CENTER_VERTICAL

            // Built while tabInfoList is still empty, so createChildView returns a banner when the
            // tabMe icon field is set. It gets no tag or click listener here; the banner is handed
            // this layout inside createChildView.
            var slidetab: SlideTab = createChildView(dataBean?.tabMeIcon, dataBean?.tabMeContent
                    , 3, "", dataBean?.tabShopArrowIcon)
            firstTab = slidetab
            var layoutParams = ViewGroup.MarginLayoutParams(slideLayoutManager.getTabWidth(), slideLayoutManager.getTabWidth())
            layoutParams.leftMargin = slideLayoutManager.getTabMargin()
            tabList.add(slidetab)
            tabGroup?.addView(slidetab, layoutParams)

            createCharlesArea(tabStyle)

            // The mall tab is two tabs wide (LTabWidth, e.g. 372) and one tab high, separated by
            // one padding.
            slidetab = createMallView(dataBean?.tabShopBackgroudColor, "",
                    dataBean?.tabShopTitle, dataBean?.tabShopTitleClolor, dataBean?.tabShopArrowIcon)
            lastTab = slidetab
            slideLayoutManager.setLTabWidth(slideLayoutManager.getTabWidth() * 2)
            hideLength = (slideLayoutManager.getTabWidth() * (2 - percent)).toInt()
            layoutParams.width = slideLayoutManager.getLTabWidth()
            layoutParams.height = slideLayoutManager.getTabWidth()
            layoutParams.leftMargin = slideLayoutManager.getTabPadding()*1
            tabList.add(slidetab)
            tabGroup!!.addView(slidetab, layoutParams)

            // Frame is added before the background, so the background draws over it; both are
            // FIT_XY and as tall as the strip.
            bgImageView = RoundImageView(context)
            frameImageView = RoundImageView(context)
            bgImageView!!.scaleType = ImageView.ScaleType.FIT_XY
            frameImageView!!.scaleType = ImageView.ScaleType.FIT_XY

            groupRL!!.addView(frameImageView, MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupHeight)
                    .apply { height = groupHeight })
            groupRL!!.addView(bgImageView, MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupHeight)
                    .apply {
                        height = groupHeight - shadeWith
                        topMargin = shadeWith / 2
                        leftMargin = shadeWith / 2
                    })

            loadBackground(dataBean?.plugBackgroudColor, dataBean?.plugBackgroudImage)

            // Strip width is seven tabs, five paddings and one margin, e.g. 186 * 7 + 50 + 30 =
            // 1382, wider than a 1080 screen; the surplus is about hideLength and stays off screen
            // until scrolled.
            groupParams.apply {
                width = slideLayoutManager.getTabWidth() * 7 + slideLayoutManager.getTabPadding() * 5 + slideLayoutManager.getTabMargin() * 1
                topMargin = slideLayoutManager.getTabMargin() + shadeWith / 2
                leftMargin = shadeWith / 2
            }
            groupRL!!.addView(tabGroup, groupParams)
            // The same params object then sizes groupRL inside this view: one strip high, with
            // spacePlugAndNav below it.
            groupParams.apply {
                bottomMargin = spacePlugAndNav
                height = groupHeight
            }
            addView(groupRL, groupParams)
            // Resets translation and scroll and may schedule the first hint.
            setState("SL_EXPLAND")
            // The web view is the last child and is as large as the screen, so onMeasure places it
            // right of groupRL and onLayout keeps its own top.
            slideWebView = SlideWebView(context, clientInfo, this)
            slideWebView!!.let {
                val webLP = ViewGroup.MarginLayoutParams(screenWidth, screenHeight)
                webLP.leftMargin = 0
                slideWebView!!.loadPageWithColor()
                addView(slideWebView, webLP)
            }

            // View height is one strip plus the space under it, e.g. 246 + 0; the reported rect
            // uses this height.
            this.layoutParams.height = groupHeight + spacePlugAndNav
            val top = screenUtil.getScreenHeight(context) - (this.layoutParams.height + bottomMargin).toFloat()
            val righ = screenUtil.getScreenWidth(context).toFloat()
            val bottom = screenUtil.getScreenHeight(context).toFloat() - bottomMargin - spacePlugAndNav
            screenUtil.createTabGroupRect(0F, top, righ, bottom)
            invalidate()
            lastTab?.showArrow()
        } catch (e: Exception) {
            this.visibility = GONE
            slideLayoutManager.setTabWidth(0)
            tabInfoList.clear()
            tabList.clear()
            this.visibility = GONE
            removeAllViews()
            invalidate()
            screenUtil.clearCache()
        }
    }

    /**
     * The pending poll; kept so that a new startPolling call can cancel it and only one poll waits
     * at a time.
     */
    internal var runnable: Runnable? = null
    /**
     * Schedules one poll 30 s later on messageHandler. It runs only while the context is a
     * non-finishing Activity and sends a GET answered by StartPollingCallBack; it does not repeat
     * by itself, but every INIT or REFRESH message calls this again.
     */
    internal fun startPolling() {
        if (runnable != null) messageHandler?.removeCallbacks(runnable!!)
        runnable = Runnable {
            if (context is Activity) {
                if (!(context as Activity).isFinishing) {
                    val reqBody = OkHttpUtils.builder().url("/pluginfo/check")
                    reqBody.get().async(StartPollingCallBack(this))
                }
            }
        }
        messageHandler?.postDelayed(runnable!!, 30000)
    }

    /**
     * Replaces only tabGroup inside the existing groupRL, keeping the background images, web view,
     * current state and the sizes from the last full build. On failure the whole view is hidden.
     */
    private fun refreshTabsView(tabStyle: String?) {
        tabInfoList.clear()
        tabList.clear()
        screenUtil.clearCache()
        this.visibility = VISIBLE
        tabGroup?.removeAllViews()
        groupRL?.removeView(tabGroup)
        tabGroup = null
        try {
            val groupParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            tabGroup = LinearLayout(context)
            tabGroup?.orientation = LinearLayout.HORIZONTAL
            tabGroup?.gravity = Gravity.CENTER_VERTICAL

            var slidetab: SlideTab = createChildView(dataBean?.tabMeIcon, dataBean?.tabMeContent
                    , 3, "", dataBean?.tabShopArrowIcon)
            firstTab = slidetab
            var layoutParams = ViewGroup.MarginLayoutParams(slideLayoutManager.getTabWidth(), slideLayoutManager.getTabWidth())
            layoutParams.leftMargin = slideLayoutManager.getTabMargin()
            tabList.add(slidetab)
            tabGroup?.addView(slidetab, layoutParams)

            // The middle tabs come from the layout string exactly as in organizeTabsView, so tags
            // and tabInfoList indexes match a full build.
            createCharlesArea(tabStyle)

            slidetab = createMallView(dataBean?.tabShopBackgroudColor, "",
                    dataBean?.tabShopTitle, dataBean?.tabShopTitleClolor, dataBean?.tabShopArrowIcon)
            lastTab = slidetab
            slideLayoutManager.setLTabWidth(slideLayoutManager.getTabWidth() * 2)
            hideLength = (slideLayoutManager.getTabWidth() * (2 - percent)).toInt()
            layoutParams.width = slideLayoutManager.getLTabWidth()
            layoutParams.height = slideLayoutManager.getTabWidth()
            layoutParams.leftMargin = slideLayoutManager.getTabPadding()
            tabList.add(slidetab)
            tabGroup!!.addView(slidetab, layoutParams)

            loadBackground(dataBean?.plugBackgroudColor, dataBean?.plugBackgroudImage)

            groupParams.width = slideLayoutManager.getTabWidth() * 7 + slideLayoutManager.getTabPadding() * 5 + slideLayoutManager.getTabMargin() * 1
            groupParams.topMargin = slideLayoutManager.getTabMargin() + shadeWith / 2
            groupParams.leftMargin = shadeWith / 2
            groupRL?.addView(tabGroup, groupParams)

            // The rect uses the current height, so in tiling it starts above the visible strip.
            var top = screenUtil.getScreenHeight(context) - (this.layoutParams.height + bottomMargin).toFloat()
            var righ = screenUtil.getScreenWidth(context).toFloat()
            var bottom = screenUtil.getScreenHeight(context).toFloat() - bottomMargin - spacePlugAndNav
            screenUtil.createTabGroupRect(0F, top, righ, bottom)

            invalidate()

            lastTab?.showArrow()
        } catch (e: Exception) {
            this.visibility = GONE
        }
    }

    /**
     * tabStyle holds one digit per middle tab, each the tab's width in tab units: width = tabWidth
     * * q + padding * (q - 1), so q = 2 gives 382. Data slots are skipped by the tabs a wide tab
     * covers: position 0 is always tab1, position 1 takes tab2/tab3/tab4 for a first digit of
     * 1/2/3, position 2 takes tab3 or tab4 when the first two digits add to 2 or 3, position 3 is
     * always tab4. For "211" the tabs show tab1, tab3 and tab4.
     */
    private fun createCharlesArea(tabStyle: String?) {
        try {
            val tabLen = tabStyle?.length
            var slidetab: SlideTab?
            val layoutParams = ViewGroup.MarginLayoutParams(slideLayoutManager.getTabWidth(), slideLayoutManager.getTabWidth())
            var quarter: ViewGroup.MarginLayoutParams
            // Inside the loop x is the index, shadowing the view's x. A null tabStyle or a
            // non-digit character throws, and the catch ends the loop.
            for (x in 0 until tabLen!!) {
                var quarterW = tabStyle!![x].toString().toInt()
                quarter = layoutParams.apply {
                    width = slideLayoutManager.getTabWidth() * quarterW + slideLayoutManager.getTabPadding() * (quarterW - 1)
                    leftMargin = slideLayoutManager.getTabPadding()
                }
                slidetab = when (x){
                    0 -> {
                        createChildView(dataBean?.tab1Icon, dataBean?.tab1ContentUri
                                , dataBean?.tab1Type, dataBean?.tab1IdxId, dataBean?.tabShopArrowIcon)
                    }
                    1 -> {
                        when (tabStyle[0]) {
                            '1' -> createChildView(dataBean?.tab2Icon, dataBean?.tab2ContentUri
                                    , dataBean?.tab2Type, dataBean?.tab2IdxId, dataBean?.tabShopArrowIcon)
                            '2' -> createChildView(dataBean?.tab3Icon, dataBean?.tab3ContentUri
                                    , dataBean?.tab3Type, dataBean?.tab3IdxId, dataBean?.tabShopArrowIcon)
                            '3' -> createChildView(dataBean?.tab4Icon, dataBean?.tab4ContentUri
                                    , dataBean?.tab4Type, dataBean?.tab4IdxId, dataBean?.tabShopArrowIcon)
                            else -> null
                        }
                    }
                    2 -> {
                        val oneAndTwo = tabStyle[0].toString().toInt() + tabStyle[1].toString().toInt()
                        when (oneAndTwo) {
                            2 -> createChildView(dataBean?.tab3Icon, dataBean?.tab3ContentUri
                                    , dataBean?.tab3Type, dataBean?.tab3IdxId, dataBean?.tabShopArrowIcon)
                            3 -> createChildView(dataBean?.tab4Icon, dataBean?.tab4ContentUri
                                    , dataBean?.tab4Type, dataBean?.tab4IdxId, dataBean?.tabShopArrowIcon)
                            else -> null
                        }
                    }
                    3 -> {
                        createChildView(dataBean?.tab4Icon, dataBean?.tab4ContentUri
                                , dataBean?.tab4Type, dataBean?.tab4IdxId, dataBean?.tabShopArrowIcon)
                    }
                    else -> null
                }
                // A null result from the when makes the !! throw, so the tabs after an unmatched
                // layout string are not added.
                slidetab?.hideArrow()
                tabList.add(slidetab!!)
                tabGroup?.addView(slidetab, quarter)
                slidetab.apply {
                    // Tags run "tab_1" upwards, matching tabInfoList indexes because firstTab's
                    // data sits at index 0.
                    tag = "tab_${x + 1}"
                    setOnClickListener(this@SlideTabLayout)
                }
                quarter.width = slideLayoutManager.getTabWidth()
            }
        } catch (e: Exception) {
        }
    }

    //-----其他初始化--------------------------------------------------------
    override fun init(fragment: Fragment, clientInfo: BowClientInfo, bottomMargin: Int): SlideTabLayoutImpl<SlideTabInfo> {
        return this
    }

    /**
     * Layout data read by every build step and by MessageHandler; while it is null every tab field
     * passes null and MessageHandler tears the view down on refresh.
     */
    internal var dataBean: ViewData.DataBean? = null

    /**
     * The first call, when tabInfoList is empty and an icon is given, returns a SlideTabBanner fed
     * with the comma-split URLs and the slider time (0 when missing). Later calls return a plain
     * SlideTab showing the whole string as one image. An empty icon string returns a bare SlideTab
     * and records no data.
     */
    private fun createChildView(imgUrls: String?, tabUri: String?, tabType: Int?, boardName: String?, arrowPic: String?): SlideTab {
        val slideTab = SlideTab(context)  //slideTab 默认实现

        try {
            val slideTabBanner = SlideTabBanner(context)  //轮播图默认实现
            if (!TextUtils.isEmpty(imgUrls)) {

                val images = arrayOf(imgUrls!!)

                if (tabInfoList.size == 0) {
                    val bannerImages = imgUrls.split(",").toTypedArray()
                    val sliderTime = if (dataBean?.tabMeSliderTime == null) 0 else dataBean?.tabMeSliderTime!!
                    val bannerInfo = SlideTabInfo(dataBean?.tabShopBackgroudColor, bannerImages, true
                            , tabUri, tabType, boardName, arrowPic, sliderTime)
                    slideTabBanner.init(bannerInfo, this)
                    tabInfoList.add(bannerInfo)
                    return slideTabBanner
                } else {
                    val tabInfo = SlideTabInfo(images, false, tabUri, tabType, boardName)
                    slideTab.init(tabInfo)
                    tabInfoList.add(tabInfo)
                }
            }
        } catch (e: Exception) {
        }
        return slideTab
    }

    /**
     * Always returns a SlideTab; its data is recorded only after init succeeds, so a failure
     * leaves tabInfoList one entry short.
     */
    private fun createMallView(tabShopColor: String?, tabShopBackgroudImage: String?, tabShopTitle: String?, tabShopTitleClolor: String?, tabShopArrowIcon: String?): SlideTab {
        val slideTab = SlideTab(context)  //slideTab 默认实现
        try {
            val mallInfo = SlideTabInfo(tabShopColor
                    , tabShopBackgroudImage, false, tabShopTitle, tabShopTitleClolor, tabShopArrowIcon)
            slideTab.init(mallInfo)
            tabInfoList.add(mallInfo)
        } catch (e: Exception) {
        }
        return slideTab   //商城
    }

    //实现 Impl 接口 重写方法 ：加载
    override fun setUrl(url: String) {
        this.url = url
        slideWebView?.loadPageWithColor()
    }

    /**
     * Reports the strip rect again; if the web view is on screen, scrolls back by the full strip
     * width (e.g. -1382) and expands. animationSteer is cleared after SCROLLDURATION, once that
     * scroll has ended.
     */
    private fun closeWebView() {
        try {
            val f = ScreenUtil.getInstance().getScreenHeight(context) - (layoutParams.height + bottomMargin).toFloat()
            val righ = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
            val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin - spacePlugAndNav
            ScreenUtil.getInstance().createTabGroupRect(0F, f, righ, bottom)
            if (isViewDisplay(slideWebView!!)) {
                smoothScrollBy(-slideLayoutManager.getTabWidth() * 7
                        - slideLayoutManager.getTabPadding() * 5
                        - slideLayoutManager.getTabMargin() * 1, 0)
                setState("SL_EXPLAND")
                postDelayed({
                    slideLayoutManager.animationSteer = false
                }, SCROLLDURATION)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Consumes every event. x is the raw screen coordinate, so it stays steady while the view
     * itself moves. MOVE passes the step to scrollLimit, which either changes the translation or
     * returns a scroll amount. UP snaps to a state by whether the view is translated and by the
     * fling speed.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        screenUtil.setManualUnfold(true)
        tracker?.addMovement(event)//记录触摸事件 参数表示要添加到跟踪器的事件
        val x = event.rawX.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {     //按下
                if (!scroller!!.isFinished) {    //Scroller 是否结束
                    scroller!!.abortAnimation()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                var offsetX = x - lastX  //根据差值更新主页Content的水平位移
                slideLayoutManager.getAssociatedPluginListenner()?.onScrollCallBack()
                scrollBy(-scrollLimit(offsetX), 0)
            }
            MotionEvent.ACTION_UP -> {     //抬起
                // Velocity in pixels per second, since VELOCITYDURATION is 1000; negative means
                // moving left.
                tracker?.computeCurrentVelocity(VELOCITYDURATION)  //每 X ms 的速度
                val xVelocity = tracker?.xVelocity ?: 0F  //获取Change in X position of pointer since the previous position was reported. 向左移动 < 0 < 向右移动
                when {
                    // Not translated: only content scrolling is in play.
                    this.x == 0F -> {
                        when {
                            // A fling of 6000 px/s or more jumps straight to one end. Moving left
                            // from scrollX 0 with maxScroll 1382 gives offsetX 1382 and the
                            // full-height layout; moving right gives a negative offset back toward
                            // 0 and the strip height.
                            Math.abs(xVelocity) >= MAXVELOCITY -> { //当前速度
                                val offsetX = 0 - scrollLimitSpeed(xVelocity.toInt())
                                smoothScrollBy(offsetX, 0)
                                if (offsetX < 0) {
                                    resetHeight(groupHeight)
                                } else {
                                    postDelayed({
                                        resetHeight(-1)
                                        val righ = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
                                        val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin
                                        ScreenUtil.getInstance().createTabGroupRect(0F, 0F, righ, bottom)
                                    }, ANIMATEDURATION)
                                    resetHeight(-1)
                                    slideWebView?.refresh()
                                }
                            }
                            // Scrolled past hideLength less deviation (e.g. 305 - 10 = 295): while
                            // groupRL is on screen this becomes tiling; otherwise it snaps back
                            // below hideLength + width / 3 or finishes the scroll to hideLength +
                            // width.
                            scrollX >= hideLength - deviation -> {
                                if (isViewDisplay(groupRL!!)) {
                                    setState("TILING")
                                } else if (scrollX < hideLength + width * 1 / 3) {
                                    smoothScrollBy(-scrollX, 0)
                                    resetHeight(groupHeight)
                                    lastTab?.setHalfAlpha()
                                    lastTab?.showArrow()
                                    firstTab?.hideArrow()
                                } else {
                                    smoothScrollBy((hideLength + width) - scrollX, 0)
                                    resetHeight(-1)
                                }
                            }
                            else -> { //回弹
                                // Short drag: reports the expanded top, scrolls back to 0 and
                                // restores the expanded look.
                                slideLayoutManager.getAssociatedPluginListenner()?.pluginExplanedCallBack(0F, ScreenUtil.getInstance().getScreenHeight(context) - (layoutParams.height + bottomMargin).toFloat())
                                smoothScrollBy(-scrollX, 0)
                                lastTab?.setHalfAlpha()
                                lastTab?.showArrow()
                                changePluginBgState("EXPLAND")
                                firstTab?.hideArrow()
                            }
                        }
                    }
                    // Translated by half the width or more: a left fling of at least 2400 px/s, or
                    // no recorded move, expands; anything else shrinks.
                    this.x >= width * 0.5 -> {
                        when {
                            xVelocity < 0 && Math.abs(xVelocity) >= MAXVELOCITY * 0.4 -> //向左快速滑动
                                setState("SL_EXPLAND")
                            !ScreenUtil.getInstance().isMove() -> setState("SL_EXPLAND")
                            else -> {
                                setState("SHRINK")
                            }
                        }
                    }
                    else -> {
                        when {
                            // Translated less than half: only a right fling of at least 2400 px/s
                            // shrinks.
                            xVelocity > 0 && Math.abs(xVelocity) >= MAXVELOCITY * 0.4 -> //向右快速滑动
                                setState("SHRINK")
                            else -> //父布局水平滑动的距离小于一半
                                setState("SL_EXPLAND")
                        }
                    }
                }
                //重置
                tracker?.apply {
                    // Cleared so that the next gesture's velocity does not include this one's
                    // movements.
                    clear()
                }
            }
        }
        // Shared with onInterceptTouchEvent, which also writes these values, so both see the same
        // previous point.
        lastX = x
        lastY = y
        return true
    }

    /**
     * Each frame copies the Scroller's position into scrollX and asks for another frame until the
     * Scroller reports it has finished.
     */
    override fun computeScroll() {
        try {
            if (scroller!!.computeScrollOffset()) {     //判断是否移动
                val x = scroller!!.currX    //返回 mCurrentX
                val y = scroller!!.currY
                scrollTo(x, y)    //滑动到指定的位置
                postInvalidate()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Horizontal only; dy is ignored. Duration is 0.7 * SCROLLDURATION = 560 ms from the current
     * scrollX.
     */
    private fun smoothScrollBy(dx: Int, dy: Int) {
        try {
            scroller?.startScroll(scrollX, 0, dx, 0, (SCROLLDURATION * 0.7).toInt()) //调用Scroller 的 startScroll()启动移动
            invalidate()
        } catch (e: Exception) {
        }
    }

    /**
     * Slower scroll (1280 ms) used by the hint; when checkState no longer allows the hint it
     * expands instead of scrolling.
     */
    private fun smoothScrollTipMall(dx: Int, dy: Int) {
        try {
            if (checkState()) {
                scroller?.startScroll(scrollX, 0, dx, 0, (SCROLLDURATION * 1.6).toInt()) //调用Scroller 的 startScroll()启动移动
                invalidate()
            } else {
                if (TextUtils.equals(currentState, "SL_EXPLAND") || TextUtils.equals(currentState, "EXPLAND"))
                    setState("SL_EXPLAND")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the amount the caller passes, negated, to scrollBy. While translated, the drag moves
     * the view directly, clamped at the shrunk position; reaching the clamp reports a full-screen
     * rect and returns 0. At rest, a left drag scrolls toward the web view (up to maxScroll once
     * the web view is on screen, otherwise to a tighter bound never below 0), and a right drag
     * either starts translating (at scrollX 0) or scrolls back without passing 0.
     */
    private fun scrollLimit(dx: Int): Int {
        var scrollXDelta = 0
        if (x > 0) {
            val xDelta = (x + dx)
            val expLeft = screenUtil.getScreenWidth(context) - slideLayoutManager.EXPLANDBTNWIDTH - slideLayoutManager.getTabMargin()
            when {
                xDelta <= expLeft -> {
                    x = xDelta.toFloat()
                }
                else -> {
                    x = expLeft.toFloat()
                    val top = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
                    val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin
                    ScreenUtil.getInstance().createTabGroupRect(0F, 0F, top, bottom)
                    slideWebView?.refresh()
                }
            }
        } else {
            val maxScroll = maxWidth.toInt() - width
            if (maxScroll > 0) {
                if (dx <= 0) {
                    //手指偏左
                    if (scrollX != maxScroll) {
                        lastTab?.resetHalfAlpha()
                        scrollXDelta = -when {
                            isViewDisplay(slideWebView!!) -> min(maxScroll - scrollX, Math.abs(dx))
                            else -> min(maxScroll - width * 2 - scrollX, Math.abs(dx)).coerceAtLeast(0)
                        }

                    }
                } else {
                    // At scrollX 0 a right drag shifts x itself, so the shrink gesture begins here
                    // rather than through scrolling.
                    if (scrollX == 0) x += dx
                    else scrollXDelta = min(Math.abs(scrollX), dx)
                }
            }
        }
        return scrollXDelta
    }

    /**
     * Clamps a fling, using the velocity as a distance: v = -8000 at scrollX 0 with maxScroll 1382
     * gives -1382, v = 7000 at scrollX 500 gives 500, and a fling already at an end gives 0.
     */
    private fun scrollLimitSpeed(dx: Int): Int {
        val delta: Int
        val maxScroll = maxWidth.toInt() - width
        if (maxScroll > 0) {
            if (dx <= 0) {
                //手指偏左
                if (scrollX != maxScroll) {
                    delta = -min(maxScroll - scrollX, Math.abs(dx))
                } else {
                    delta = 0
                }
            } else {
                if (scrollX != 0) {
                    delta = min(Math.abs(scrollX), dx)
                } else {
                    delta = 0
                }
            }
        } else {
            delta = 0
        }
        return delta
    }

    /**
     * Measures the children with this view's own specs, then lets setLocation place them in one
     * row to total width and tallest height. A wrap_content width is capped at the available size,
     * e.g. min(1382 + 1080, 1080) = 1080; exceptions leave the previous measurement in place.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
            val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)

            //测量所有的child
            measureChildren(widthMeasureSpec, heightMeasureSpec)
            val childCount = childCount //获取当前ViewGroup 中 child 的总个数

            maxHeight = 0
            maxWidth = 0
            // Cleared each pass because onLayout reads entries by child index.
            viewLocationList.clear()
            measureLeft = paddingLeft
            //遍历ViewGroup 中的child
            for (i in 0..childCount - 1) {
                val child = getChildAt(i)  //依次取得一个 child
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams  //拿到 ViewGroup 的布局属性
                setLocation(child, lp)  //计算当前 ViewGroup 中 child 的坐标
            }
            maxHeight += paddingBottom + paddingTop
            maxWidth += paddingRight

            // setMeasuredDimension(int measuredWidth, int measuredHeight)  设置宽高
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                setMeasuredDimension(min(maxWidth.toInt(), widthSize), maxHeight.toInt())
            } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                setMeasuredDimension(widthSize, maxHeight.toInt())
            } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                setMeasuredDimension(min(maxWidth.toInt(), widthSize), heightSize)
            } else {
                setMeasuredDimension(widthSize, heightSize)
            }
        } catch (e: Exception) {
        }
    }

    val viewLocationList: MutableList<ViewLocation> = arrayListOf()

    private var measureLeft = 0

    /**
     * Records one box per child, left to right: each box starts after the previous child's width
     * and both margins, and its top is paddingTop plus the top margin. maxHeight keeps the largest
     * box height including vertical margins.
     */
    private fun setLocation(v: View, lp: ViewGroup.MarginLayoutParams) {
        try {
            val location = ViewLocation()
            location.left = measureLeft + lp.leftMargin
            location.right = location.left + v.measuredWidth
            location.top = paddingTop + lp.topMargin
            location.bottom = location.top + v.measuredHeight
            maxWidth += location.right + lp.rightMargin - location.left + lp.leftMargin
            measureLeft = measureLeft + location.right + lp.rightMargin - location.left + lp.leftMargin
            val height = location.bottom - location.top + lp.bottomMargin + lp.topMargin
            maxHeight = if (height >= maxHeight) location.bottom - location.top + lp.bottomMargin + lp.topMargin else maxHeight
            viewLocationList.add(location)
        } catch (e: Exception) {
        }
    }

    /**
     * Every child but the last is moved down so the strip sits at the bottom: with a full-screen
     * height of 2000 and groupHeight 246, its top is 1754. The last child, the web view, keeps its
     * measured top, so it fills the screen in tiling while the strip stays at the bottom.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (i < childCount - 1) {
                    child.layout(viewLocationList.get(i).left, height - groupHeight - spacePlugAndNav, viewLocationList.get(i).right, viewLocationList.get(i).bottom + height - groupHeight - spacePlugAndNav)
                } else {
                    child.layout(viewLocationList.get(i).left, viewLocationList.get(i).top, viewLocationList[i].right, viewLocationList[i].bottom)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * lastX is a raw screen x and lastY a y relative to this view, matching what both touch
     * methods read.
     */
    var lastX = 0
    var lastY = 0

    @SuppressLint("RestrictedApi")
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * On DOWN it takes the gesture only to stop a running scroll while the web view is hidden. On
     * MOVE it takes mainly horizontal moves unless the web view is on screen, leaving the page its
     * own gestures. On UP it runs onTouchEvent directly when ScreenUtil reports a move. A running
     * hint or bounce is cancelled and the event goes to the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            val x = ev.rawX.toInt()
            val y = ev.y.toInt()
            var intercepted = false
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isViewDisplay(slideWebView!!))
                        if (!scroller!!.isFinished) {     //滑动尚未结束时拦截
                            scroller!!.abortAnimation() //中止动画
                            intercepted = true
                        }
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = x - lastX
                    val deltaY = y - lastY
                    intercepted = if (isViewDisplay(slideWebView!!))
                        false
                    else if (Math.abs(deltaX) > Math.abs(deltaY))
                        true
                    else false
                }
                MotionEvent.ACTION_UP -> {
                    if (ScreenUtil.getInstance().isMove()) {
                        onTouchEvent(ev)
                        ScreenUtil.getInstance().setMove(false)
                        intercepted = true
                    }
                }
            }
            if (slideLayoutManager.animationTransting || slideLayoutManager.animationSteer) {
                slideLayoutManager.animationSteer = false
                slideLayoutManager.animationTransting = false
                slideLayoutManager.animationTipTransCount = 2
                intercepted = false
            }
            lastX = x  //移动中不断更新
            Log.e(TAG, "onInterceptTouchEvent: lastX=$lastX")
            lastY = y
            Log.e(TAG, ev.action.toString() + ": " + intercepted)
            return intercepted  //true 拦截，false 不拦截
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * The click is handled only when the manager's isRepeatClick(1000) returns true; exceptions
     * from the launch are swallowed.
     */
    override fun onClick(p0: View?) {
        try {
            slideLayoutManager.apply {
                if (isRepeatClick(1000)) {
                    quickAccessClick(p0)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads N from a "tab_N" tag (substring after the first four characters) and opens
     * SlideWebActivity with type, id, the encoded link, the index and the tracking string
     * "Plug-in;<dataBean id>;N" in a "WEB" bundle. A null type or id throws and nothing opens.
     */
    private fun quickAccessClick(p0: View?) {
        screenUtil.setManualUnfold(true)
        var index = (p0?.tag as String?)
        if (!TextUtils.isEmpty(index)) {
            index = index!!.substring(4)
            val tabIndex = index.toInt()
            // Index 0 while translated only expands instead of opening a page.
            if (tabIndex == 0 && x > 0) {
                setState("SL_EXPLAND")
            } else {
                val slideTabInfo: SlideTabInfo = tabInfoList[tabIndex]
                val intent = Intent(context, SlideWebActivity::class.java)
                val b = Bundle()
                slideTabInfo.type!!.apply { b.putInt("type", this) }
                slideTabInfo.id!!.apply { b.putString("id", this) }
                b.putString("boardUrl", Uri.encode(slideTabInfo.link))
                b.putInt("Index", tabIndex)
                b.putString("ManualTracking", "Plug-in;" + dataBean?.id + ";" + tabIndex)
                intent.putExtra("WEB", b)
                context.startActivity(intent)
            }
        }
    }

    //----生命周期方法-----------------------------------------
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    //重写 ViewGroup 定义的布局属性，将属性添加到 LayoutParams 中返回
    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        // Lets XML children carry margins, which setLocation reads through a MarginLayoutParams
        // cast.
        return ViewGroup.MarginLayoutParams(context, attrs)
    }

    /**
     * True when any part of the view is currently visible on screen, as reported by
     * getGlobalVisibleRect.
     */
    fun isViewDisplay(view: View): Boolean {
        val rect = Rect(0, 0, 0, 0)
        val isVisibleLocal = view.getGlobalVisibleRect(rect)
        return isVisibleLocal
    }

    private var pluginBgUrl = ""
    /**
     * Starting border colour, replaced by 0 together with borderWidth when the background colour
     * is "#000000" or "#00000000".
     */
    private var borderColor =Color.parseColor("#70E5E5E5")
    /**
     * Without an image URL, fills bgImageView with a rectangle of the given colour, or white when
     * none is given. With a URL, Glide loads a bitmap with a placeholder. An unparsable colour
     * throws before the drawable is set, and the corners are then not applied either.
     */
    @SuppressLint("ResourceAsColor")
    private fun loadBackground(bgColor: String?, bgUrl: String?) {
        try {
            if (TextUtils.isEmpty(bgUrl)) {
                var bgDrawable = GradientDrawable()
                bgDrawable.shape = GradientDrawable.RECTANGLE  //设置矩形

                if (!TextUtils.isEmpty(bgColor)) {

                    if (TextUtils.equals(bgColor, "#000000") || TextUtils.equals(bgColor, "#00000000")){
                        borderWidth =0F
                        borderColor =0
                    }
                    bgDrawable.setColor(Color.parseColor(bgColor))
                } else {
                    bgDrawable.setColor(Color.WHITE)
                }
                bgImageView?.setImageDrawable(bgDrawable)
                bgImageView?.visibility = VISIBLE
            } else {
                Glide.with(context).asBitmap().placeholder(R.drawable.shape_plugin_bg).load(bgUrl).into(bgImageView!!)
                bgImageView?.visibility = VISIBLE
            }
            changePluginBgState("EXPLAND")
        } catch (e: Exception) {
        }
    }

    /**
     * Accepts only "SHRINK" and "EXPLAND", and both apply the same corners and border to the two
     * images; nothing happens while the background is hidden or not yet created.
     */
    private fun changePluginBgState(state: String) {
        if (state == "SHRINK" || state == "EXPLAND") {
            try {
                if (bgImageView == null) return
                if (bgImageView!!.visibility == VISIBLE) {
                    bgImageView!!.setRadiusAndBorder(bgViewCorner, 0F, bgViewCorner, 0F, borderWidth, borderColor)
                    frameImageView?.setRadiusAndBorder(bgViewCorner, 0F, bgViewCorner, 0F, borderWidth, borderColor)
                    bgImageView!!.invalidate()
                    frameImageView?.invalidate()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 以下是灰化于去灰化
     */
    fun setGray() {
        try {
            slideLayoutManager.setGray(1)
            val mPaint = android.graphics.Paint()
            val cm = ColorMatrix()
            cm.setSaturation(0F) //饱和度0时为灰色 1时为彩色
            val f = ColorMatrixColorFilter(cm)
            mPaint.colorFilter = f
            groupRL?.setLayerType(View.LAYER_TYPE_HARDWARE, mPaint)
        } catch (e: Exception) {
        }
    }

    /**
     * Same layer with saturation 1, which leaves colours unchanged, and 0 recorded in the manager.
     */
    fun cancelGray() {
        try {
            slideLayoutManager.setGray(0)
            val mPaint = android.graphics.Paint()
            val cm = ColorMatrix()
            cm.setSaturation(1F) //饱和度0时为灰色 1时为彩色
            val f = ColorMatrixColorFilter(cm)
            mPaint.colorFilter = f
            groupRL?.setLayerType(View.LAYER_TYPE_HARDWARE, mPaint)
        } catch (e: Exception) {
        }
    }

    /**
     * Empties the view and clears the plugin cache; groupRL becomes null so the next refresh
     * message rebuilds with organizeTabsView.
     */
    override fun loginOut() {
        slideLayoutManager.setTabWidth(0)
        tabInfoList.clear()
        tabList.clear()
        this.visibility = GONE
        removeAllViews()
        invalidate()
        screenUtil.clearCache()
        LoginUtil.getInstance().clearPluginCashe()
        groupRL = null
    }

    /**
     * Receives events from SlideWebView: "closeWeb" scrolls back to the tabs, and "Banner" expands
     * a translated view or opens the self-centre page with dataBean's themeColor appended as a
     * query parameter. Any other name is ignored.
     */
    override fun callback(method: String) {
        try {
            when (method) {
                "closeWeb" -> {
                    closeWebView()
                }
                "Banner" -> {
                    slideLayoutManager.animationTransting = false
                    screenUtil.setManualUnfold(true)
                    if (x > 0) {
                        setState("SL_EXPLAND")
                    } else {
                        val intent = Intent(context, SlideWebActivity::class.java)
                        val b = Bundle()
                        b.putString("url", DevUtils.getInstance().yshSelfCenter() + "?themeColor=" + dataBean?.themeColor)
                        intent.putExtra("WEB", b)
                        context.startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Starts a login check, which reloads the quick-link data with the token when the user is
     * logged in.
     */
    override fun refresh() {
        checkLoginState()
    }

    /**
     * Stores the new margins, applies the new space under groupRL and reports the rect for the
     * current state with the same formulas setState and shrink use. When no tab row exists only
     * the margins are stored.
     */
    fun refreshMarginHeight(bottomMargin: Int, spacePlugAndNav: Int) {
        this.bottomMargin = bottomMargin
        this.spacePlugAndNav = spacePlugAndNav
        val groupParam = (groupRL ?: return).layoutParams as MarginLayoutParams
        groupParam.bottomMargin = spacePlugAndNav
        requestLayout()
        invalidate()
        when (currentState) {
            "SHRINK", "HALFSHRINK" -> {
                var top = screenUtil.getScreenWidth(context) - slideLayoutManager.EXPLANDBTNWIDTH - 50f
                var left = screenUtil.getScreenHeight(context) - (layoutParams.height + this.bottomMargin).toFloat()
                var righ = screenUtil.getScreenWidth(context).toFloat()
                var bottom = screenUtil.getScreenHeight(context).toFloat() - this.bottomMargin - this.spacePlugAndNav
                screenUtil.createTabGroupRect(top, left, righ, bottom)
            }
            "TILING" -> {
                val righ = ScreenUtil.getInstance().getScreenWidth(context).toFloat()
                val bottom = ScreenUtil.getInstance().getScreenHeight(context).toFloat() - bottomMargin
                ScreenUtil.getInstance().createTabGroupRect(0F, 0F, righ, bottom)
            }
            else -> {
                var top = screenUtil.getScreenHeight(context) - (layoutParams.height + this.bottomMargin).toFloat()
                var righ = screenUtil.getScreenWidth(context).toFloat()
                var bottom = screenUtil.getScreenHeight(context).toFloat() - this.bottomMargin - spacePlugAndNav
                screenUtil.createTabGroupRect(0F, top, righ, bottom)
            }
        }
    }

    /**
     * Plays a short scroll toward the mall tab while the view is expanded, at rest and the count
     * is at most 2. After 3 s it scrolls by 1.65 tabs (e.g. 306), then every 640 ms back one tab,
     * forward one tab and back 306 - 10; the four offsets add up to +10 px. Each step stops and
     * expands if animationSteer was cleared. The count goes up once per run, so from 0 it plays at
     * most twice.
     */
    private fun tipUserExpland() {
        Log.e(TAG, "tipUserExpland: ")
        if (checkState()) {
            // Stops when a run is still marked active with count 1, or when any state change or
            // touch has already set the count to 2.
            if (slideLayoutManager.animationSteer && slideLayoutManager.animationTipTransCount == 1 ||
                    slideLayoutManager.animationTipTransCount >= 2) {
                slideLayoutManager.animationSteer = false
                return
            }
            messageHandler?.postDelayed({
                slideLayoutManager.getAssociatedPluginListenner()?.onScrollCallBack()
                lastTab?.resetHalfAlpha()
                val b = (slideLayoutManager.getTabWidth() * 1.65).toInt()
                smoothScrollTipMall(b, 0)
                slideLayoutManager.animationSteer = true
                slideLayoutManager.animationTipTransCount++
                postDelayed({
                    if (slideLayoutManager.animationSteer && slideLayoutManager.animationTipTransCount <= 2) {
                        smoothScrollTipMall(-slideLayoutManager.getTabWidth(), 0)
                        postDelayed({
                            if (slideLayoutManager.animationSteer && slideLayoutManager.animationTipTransCount <= 2) {
                                smoothScrollTipMall(slideLayoutManager.getTabWidth(), 0)
                                postDelayed({
                                    if (slideLayoutManager.animationSteer && slideLayoutManager.animationTipTransCount <= 2) {
                                        smoothScrollTipMall(-b + 10, 0)
                                        lastTab.apply {
                                            this?.setHalfAlpha()
                                        }
                                        postDelayed({
                                            if (checkState()) {
                                                slideLayoutManager.animationSteer = false
                                                slideLayoutManager.getAssociatedPluginListenner()?.pluginExplanedCallBack(0F, ScreenUtil.getInstance().getScreenHeight(context) - (layoutParams.height + this.bottomMargin).toFloat())
                                                tipUserExpland()
                                            } else {
                                                if (TextUtils.equals(currentState, "SL_EXPLAND") || TextUtils.equals(currentState, "EXPLAND"))
                                                    setState("SL_EXPLAND")
                                            }
                                        }, (SCROLLDURATION * 0.8).toLong())
                                    } else {
                                        slideLayoutManager.animationSteer = false
                                        if (TextUtils.equals(currentState, "SL_EXPLAND") || TextUtils.equals(currentState, "EXPLAND"))
                                            setState("SL_EXPLAND")
                                    }
                                }, (SCROLLDURATION * 0.8).toLong())
                            } else {
                                slideLayoutManager.animationSteer = false
                                if (TextUtils.equals(currentState, "SL_EXPLAND") || TextUtils.equals(currentState, "EXPLAND"))
                                    setState("SL_EXPLAND")
                            }
                        }, (SCROLLDURATION * 0.8).toLong())
                    } else {
                        slideLayoutManager.animationSteer = false
                        if (TextUtils.equals(currentState, "SL_EXPLAND") || TextUtils.equals(currentState, "EXPLAND"))
                            setState("SL_EXPLAND")
                    }
                }, (SCROLLDURATION * 0.8).toLong())
            }, 3000)
        } else {
            // The view is not in a state for a hint, so the listener is told the expanded top and
            // the view returns to the expanded layout.
            slideLayoutManager.animationSteer = false
            slideLayoutManager.getAssociatedPluginListenner()?.pluginExplanedCallBack(0F, ScreenUtil.getInstance().getScreenHeight(context) - (layoutParams.height + this.bottomMargin).toFloat())
            if (TextUtils.equals(currentState, "SL_EXPLAND") || TextUtils.equals(currentState, "EXPLAND"))
                setState("SL_EXPLAND")
        }
    }

    /**
     * Only for shrink animate state "1": pushes the shrunk view a further tabWidth * (1.1 -
     * percent) right in 50 ms (e.g. 186 * 0.74 = 137 px) and shows firstTab's arrow. After 2 s, if
     * it is still shrunk there and no transition is running, it slides back to expLen over 200 ms
     * and clears animationTransting 200 ms later.
     */
    private fun animateTranslate() {
        if (TextUtils.equals(SlideTabLayoutManager.getInstance().getShrinkAnimateState(), "1")) {
            Log.e(TAG, "shrink--animateTranslateStart x==" + x)
            // Inside this branch the state is "1", so this always yields 1.1.
            animePercent = if (TextUtils.equals(SlideTabLayoutManager.getInstance().getShrinkAnimateState(), "0")) {
                0.36F
            } else {
                1.1f
            }
            val expLen = screenUtil.getScreenWidth(context) - slideLayoutManager.EXPLANDBTNWIDTH - slideLayoutManager.getTabMargin()
            val toPostion = expLen + slideLayoutManager.getTabWidth() * (animePercent - percent)
            val animator = ObjectAnimator.ofFloat(this, "translationX", expLen.toFloat(), toPostion)
            animator.duration = 50
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.start() //启动动画
            firstTab?.showArrow()
            postDelayed({
                Log.e(TAG, "animateTranslate: x=${x}  toPostion")
                // x within 10 px of the target shows that no drag or state change has moved the
                // view since the push.
                if (!slideLayoutManager.animationTransting && currentState == "SHRINK" && toPostion - x < 10) {
                    slideLayoutManager.animationTransting = true
                    firstTab?.hideArrow()
                    val animator2 = ObjectAnimator.ofFloat(this, "translationX", toPostion.toFloat(), expLen.toFloat())
                    animator2.duration = ANIMATEDURATION
                    animator2.interpolator = AccelerateDecelerateInterpolator()
                    animator2.start() //启动动画
                }
                postDelayed({
                    slideLayoutManager.animationTransting = false
                }, ANIMATEDURATION)
            }, 2000)
        } else {
            firstTab?.showArrow()
        }
    }

    /**
     * The host page is paused: a running transition ends and no further hint plays, as when the
     * window is hidden.
     */
    fun onPause() {
        slideLayoutManager.animationTransting = false
        slideLayoutManager.animationTipTransCount = 2
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Hiding the window resets the same flags as onPause, so a hint or bounce stops at its
        // next check.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            slideLayoutManager.animationTransting = false
            slideLayoutManager.animationTipTransCount = 2
        }
    }

    /**
     * Pixel slack subtracted from hideLength when deciding on tiling at the end of a drag, e.g.
     * 305 - 10 = 295.
     */
    var deviation = 10
    /**
     * The hint may start or continue only while the state is "SL_EXPLAND", translation is under 10
     * px and fewer than three runs are counted.
     */
    private fun checkState(): Boolean {
        return TextUtils.equals("SL_EXPLAND", currentState) &&
                Math.abs(x) < 10F &&
                slideLayoutManager.animationTipTransCount <= 2
    }

    /**
     * Message codes MessageHandler understands: initial build, refresh, and token-free recheck.
     */
    val MESSAGEINIT = 1
    val MESSAGEREFRESH = 2
    val MESSAGECHECK = 3

    /**
     * Handles the three codes on the Looper of the thread that ran init. INIT restarts polling and
     * builds when a layout string exists. REFRESH restarts polling and builds, rebuilds or, with
     * no data, collapses the view and reports an empty rect. CHECK reloads without the token and
     * rechecks the login. With layout data present, any message then reapplies the grey state and
     * the background corners.
     */
    inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGEINIT) {
                startPolling()
                if (!TextUtils.isEmpty(dataBean?.layoutType)) {
                    organizeTabsView(dataBean?.layoutType)
                }
            } else if (msg.what == MESSAGEREFRESH) {
                startPolling()
                if (dataBean != null && !TextUtils.isEmpty(dataBean!!.layoutType)) {
                    if (groupRL == null) {
                        organizeTabsView(dataBean!!.layoutType)
                    } else {
                        refreshTabsView(dataBean!!.layoutType)
                    } //插件布局样式/顺序
                } else {
                    resetHeight(0)
                    groupRL = null
                    ScreenUtil.getInstance().createTabGroupRect(0F, 0F, 0F, 0F)
                    removeAllViews()
                    invalidate()
                }
            } else if (msg.what == MESSAGECHECK) {
                refreshQuickLinkRmToken()
                checkLoginState()
            }
            if (!TextUtils.isEmpty(dataBean?.layoutType)) {
                if (slideLayoutManager.isGray() == 0) {
                    cancelGray()
                } else {
                    setGray()
                }
                // More than 20 px of translation counts as shrunk for the background look.
                if (x > 20) {
                    changePluginBgState("SHRINK")
                } else {
                    changePluginBgState("EXPLAND")
                    firstTab?.hideArrow()
                }
            }
        }

    }

    /**
     * Recomputes every size from the manager's screen width with the organizeTabsView formulas and
     * resizes the height. Existing tab views keep their old layout params until the next build.
     */
    fun reDraw() {
        slideLayoutManager.setTabPadding(slideLayoutManager.getScreenWidth() / 108)
        slideLayoutManager.setTabMargin(slideLayoutManager.getScreenWidth() / 36)
        slideLayoutManager.setTabWidth(((slideLayoutManager.getScreenWidth() - 5 * slideLayoutManager.getTabPadding() - slideLayoutManager.getTabMargin()) / (5 + percent)).toInt())

        slideLayoutManager.EXPLANDBTNWIDTH = (slideLayoutManager.tabWidth * animePercent).toInt()
        bgViewCorner = slideLayoutManager.getTabWidth()*0.5F+slideLayoutManager.getTabMargin()
        groupHeight = slideLayoutManager.getTabWidth() + slideLayoutManager.getTabMargin() * 2 + shadeWith
        slideLayoutManager.setLTabWidth(slideLayoutManager.getTabWidth() * 2)
        hideLength = (slideLayoutManager.getTabWidth() * (2 - percent)).toInt()

        resetHeight(groupHeight)
        invalidate()
    }

    /**
     * Durations are in milliseconds; MAXVELOCITY is in pixels per second because velocities are
     * computed over VELOCITYDURATION (1000 ms).
     */
    companion object {
        private val ANIMATEDURATION = 200L //setstate的切换动画时长
        private val SCROLLDURATION = 800L
        private val MAXVELOCITY = 6000
        private val VELOCITYDURATION = 1000
    }
}
