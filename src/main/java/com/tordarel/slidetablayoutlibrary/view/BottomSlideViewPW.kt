/*
 * Hosts a sliding tab plugin in a full-screen, transparent PopupWindow over an Activity or
 * Fragment, and routes each touch either to the plugin's SlideTabLayout or back to the Activity.
 * Each init variant records the host and stored token, then after a 500 ms main-thread delay
 * inflates the popup layout and calls popInit. popInit wires the layout, sizes and shows the
 * window and installs the touch interceptor, so the null-checked delegating methods do nothing
 * until that delayed step has run. Margins, the current state string and the gesture flags isDown
 * and isMove are shared through the ScreenUtil singleton, while SlideTabLayoutManager holds this
 * instance and the client info. hide, show and the keyboard listener cooperate through isHidden
 * and the saved focus view.
 */
package com.tordarel.slidetablayoutlibrary.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.PopupWindow

import androidx.fragment.app.Fragment

import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.interfaces.BowClientInfo
import com.tordarel.slidetablayoutlibrary.utils.AndroidBug5497Workaround
import com.tordarel.slidetablayoutlibrary.utils.DevUtils
import com.tordarel.slidetablayoutlibrary.utils.LoginUtil
import com.tordarel.slidetablayoutlibrary.utils.SPUtils
import com.tordarel.slidetablayoutlibrary.utils.ScreenUtil
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager

class BottomSlideViewPW : PopupWindow {
    val TAG = "BottomSlideView"
    var rootView: View? = null
    /**
     * Starts as "SL_EXPLAND", is replaced by ScreenUtil's current state once eventPropagation
     * runs, and is rewritten by setState, which stores "SHRINK" for a "HALFSHRINK" request.
     */
    private var state: String = "SL_EXPLAND"
    /**
     * Kept so eventPropagation can hand it to the layout once the layout exists; setUrl before
     * that point only stores it.
     */
    private var url: String = ""
    private var bottomMargin = 0
    private var loginUtil: LoginUtil? = null
    var bottomSpace: View? = null
    var topSpace: View? = null

    /**
     * X of the last DOWN, UP or other non-MOVE event; MOVE never updates it, so a drag's dx is
     * measured from where the finger went down.
     */
    var lastX = 0
    /**插件与导航栏之间的间距*/
    private var spacePlugAndNav = 0

    private var pluginBottomMargin = 0
    private var marketBottomMargin = 0
    var slideTabLayout: SlideTabLayout? = null
    private var lastPosition = 0//当前页面的位置
    private var screenWidth = 0 //屏幕宽度
    var mTouchInterceptor: View.OnTouchListener? = null
    private var activity: Activity? = null
    private var mCurrentFocusView: View? = null
    /**
     * Set by hide and cleared by show, so the keyboard listener does not bring back a popup the
     * host hid on purpose.
     */
    private var isHidden = false


    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs, R.style.bowTranslucentTheme
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle, 0
    )

    /**
     * Copies the chosen mode into the DevUtils singleton; any value outside the four listed modes
     * leaves the current mode unchanged.
     */
    fun setEnvironment(environment: BottomSlideView.EnvironmentMode) {
        when (environment) {
            BottomSlideView.EnvironmentMode.DEV -> DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.DEV
            BottomSlideView.EnvironmentMode.UAT -> DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.UAT
            BottomSlideView.EnvironmentMode.PRO -> DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.PRO
            BottomSlideView.EnvironmentMode.GRAY -> DevUtils.getInstance().mode = BottomSlideView.EnvironmentMode.GRAY
            else -> {}
        }
    }

    /**
     *
     * @param activity Activity
     * @param clientInfo BowClientInfo
     */
    fun init(activity: Activity, clientInfo: BowClientInfo, bottomMargin: Int): BottomSlideViewPW {
        DevUtils.getInstance().getPluginIdentity(activity)
        try {
            Log.e(
                TAG, "init: "+DevUtils.getInstance().versionName + " " +DevUtils.getInstance().buildTime
            )
            this.activity = activity
            // ADJUST_RESIZE makes the content view shrink when the keyboard opens, which is the
            // height change listingKeyBoardJump measures.
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            AndroidBug5497Workaround.assistActivity(activity)
            loginUtil = LoginUtil.getInstance()
            // Throws if no token is stored under this key; the empty catch below then skips the
            // delayed popup setup, so init still returns this but nothing is shown.
            loginUtil!!.setToken(SPUtils.getStringValue(activity, "plugin", "pluginToken")!!)
            // The 500 ms delay lets the Activity's window and content view be laid out before the
            // popup is anchored to them; popInit relies on contentView, screenWidth and rootView
            // assigned inside this block.
            Handler(Looper.getMainLooper()).postDelayed({
                SlideTabLayoutManager.getInstance().setBowClientInfo(clientInfo)
                contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popub_window, null, false)
                screenWidth = ScreenUtil.getInstance().getScreenWidth(activity)
                rootView = activity
                    .window
                    .decorView
                    .findViewById(android.R.id.content)
                popInit(clientInfo, bottomMargin)
            }, 500)

            // Registers this instance right away, before the delayed block has inflated the
            // layout.
            SlideTabLayoutManager.getInstance().bottomSlideView = this

        } catch (e: Exception) {
        }
        return this
    }
    fun init(activity: Activity, clientInfo: BowClientInfo, pluginBottomMargin: Int, marketBottomMargin: Int): BottomSlideViewPW {
        DevUtils.getInstance().getPluginIdentity(activity)
        try {
            this.pluginBottomMargin = pluginBottomMargin
            this.marketBottomMargin = marketBottomMargin
            // Example: pluginBottomMargin 120 and marketBottomMargin 80 give a 40 px gap, and
            // popInit receives 80 as the bottom margin.
            spacePlugAndNav = pluginBottomMargin - marketBottomMargin
            Log.e(
                TAG, "init: "+DevUtils.getInstance().versionName + " " +DevUtils.getInstance().buildTime+"  "+DevUtils.getInstance().commitID
            )
            this.activity = activity
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            loginUtil = LoginUtil.getInstance()
            loginUtil!!.setToken(SPUtils.getStringValue(activity, "plugin", "pluginToken")!!)
            Handler(Looper.getMainLooper()).postDelayed({
                SlideTabLayoutManager.getInstance().setBowClientInfo(clientInfo)
                contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popub_window, null, false)
                screenWidth = ScreenUtil.getInstance().getScreenWidth(activity)
                rootView = activity
                    .window
                    .decorView
                    .findViewById(android.R.id.content)
                popInit(clientInfo, marketBottomMargin)
            }, 500)
            SlideTabLayoutManager.getInstance().bottomSlideView = this
            // INPUT_METHOD_NEEDED lets views in the popup raise and use the soft keyboard.
            inputMethodMode = INPUT_METHOD_NEEDED
        } catch (e: Exception) {
        }
        return this
    }

    /**
     * 分发至Activity：修正纵坐标（不超出屏幕高度）后交给Activity处理
     */
    private fun activityDispatchEvent(ev: MotionEvent, activity: Activity): Boolean {
        // Adds 20 px to y; on API 29 and below it also subtracts the navigation bar height.
        // Example: y 100 with a 48 px bar gives 72. Any result past the screen height is pinned 10
        // px above it, so 2050 on a 2000 px screen becomes 1990.
        var y = ev.y + 20
        y = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) y - ScreenUtil.getInstance().getNavigationBarHeight() else y
        if (y > ScreenUtil.getInstance().getScreenHeight(activity)) {
            y = ScreenUtil.getInstance().getScreenHeight(activity)
                .toFloat() - 10
        }
        // The event object is changed in place before the Activity sees it, so the caller must not
        // rely on its original coordinates afterwards.
        ev.setLocation(ev.x, y)
        return activity.dispatchTouchEvent(ev)
    }


    /**
     *
     * @param fragment Fragment
     * @param clientInfo BowClientInfo
     * @return BottomSlideViewPW
     */
    fun init(fragment: Fragment, clientInfo: BowClientInfo, bottomMargin: Int): BottomSlideViewPW {
        try {
            // Uses the Fragment's own view as the root, so the popup is anchored on that view's
            // parent instead of the Activity's content area.
            activity=fragment.activity
            rootView = fragment.view
            Handler(Looper.getMainLooper()).postDelayed({
                SlideTabLayoutManager.getInstance().setBowClientInfo(clientInfo)
                contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popub_window, null, false)
                popInit(clientInfo, bottomMargin)
            }, 500)

        }catch (e:Exception){}
        return this
    }

    /**
     * Must run after contentView, activity and rootView are set; any exception, including a null
     * clientInfo or a rootView parent that is not a ViewGroup, is caught and the popup simply
     * stays unshown.
     */
    private fun popInit(clientInfo: BowClientInfo?, bottomMargin: Int) {
        try {

            this.bottomMargin = bottomMargin
            // The layout is looked up only the first time, so a later init keeps the existing
            // SlideTabLayout reference.
            if (slideTabLayout == null) slideTabLayout = contentView!!.findViewById(R.id.slide_layout)
            // ScreenUtil is given the margins before slideTabLayout.init, so the layout can read
            // them there.
            ScreenUtil.getInstance().setBottomMargin(this.bottomMargin)
            ScreenUtil.getInstance().setSpacePlugAndNav(spacePlugAndNav)
            bottomSpace = contentView!!.findViewById(R.id.bottom_space)
            topSpace = contentView!!.findViewById(R.id.space_layout)

            if (slideTabLayout != null) {
                slideTabLayout!!.init(activity!!, clientInfo!!, this.bottomMargin, spacePlugAndNav)
            }
            // The window spans the full width and screen height; turning clipping off lets it
            // extend past the screen's edges, and the layout decides which part is visible.
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ScreenUtil.getInstance().getScreenHeight(activity)
            setBackgroundDrawable(ColorDrawable(0x0000000))
            isClippingEnabled = false
            showAtLocation(
                rootView?.parent as ViewGroup, Gravity.BOTTOM, 0, 0
            )
            // The bottom spacer is resized after showing, so the layout's content sits
            // bottomMargin pixels above the bottom edge.
            if (bottomSpace?.layoutParams != null) bottomSpace?.layoutParams!!.height = this.bottomMargin
            eventPropagation()
        } catch (e: Exception) {
        }
    }

    /**
     * pop与activity事件分发
     */
    private fun eventPropagation() {
        // Every touch on the popup passes through here. A gesture is claimed for the layout only
        // when its DOWN lands inside ScreenUtil.containsXY; otherwise each event goes to the
        // Activity with the y adjustment from activityDispatchEvent.
        setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.x.toInt()
                        // Flags are reset on every DOWN, so a gesture that starts outside the
                        // containsXY region never reaches the layout.
                        ScreenUtil.getInstance().isDown=false
                        ScreenUtil.getInstance().isMove=false
                        // The return value reports whether the layout or the Activity consumed the
                        // DOWN.
                        return if (ScreenUtil.getInstance().containsXY(activity!!, event)) {
                            ScreenUtil.getInstance().isDown=true
                            ScreenUtil.getInstance().isMove=false
                            slideTabLayout?.onInterceptTouchEvent(event)!!
                        } else activityDispatchEvent(event, activity!!)
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (ScreenUtil.getInstance().isDown) {
                            val dx: Float = event.x - lastX
                            // Leaves the branch below when the layout sits at x 0 with its web
                            // view not shown, or sits left of the collapsed position screenWidth -
                            // EXPLANDBTNWIDTH; in every other case the move goes to the layout
                            // here.
                            if (!((slideTabLayout?.x == 0f && slideTabLayout?.slideWebView != null && !ScreenUtil.getInstance().isViewDisplay(slideTabLayout?.slideWebView!!))
                                        || slideTabLayout?.x != 0f && slideTabLayout?.x!! - (screenWidth - SlideTabLayoutManager.getInstance().EXPLANDBTNWIDTH) < 0)) {
                                // At exactly the collapsed position a leftward drag goes to
                                // onTouchEvent to pull the layout open, and any other direction
                                // only to onInterceptTouchEvent. Example: screenWidth 1080 and
                                // EXPLANDBTNWIDTH 100 put that position at x 980.
                                if (slideTabLayout?.x!!.toInt() == (screenWidth - SlideTabLayoutManager.getInstance().EXPLANDBTNWIDTH)) {
                                    if (dx < 0) return slideTabLayout?.onTouchEvent(event)!!
                                    return slideTabLayout?.onInterceptTouchEvent(event)!!
                                } else {
                                    return slideTabLayout?.onInterceptTouchEvent(event)!!
                                }
                            }
                            // A move of more than 1 px marks the gesture as a drag, so the
                            // following UP or cancel is also given to the layout.
                            if (Math.abs(dx) > 1) {
                                ScreenUtil.getInstance().isMove = true
                                return slideTabLayout?.onTouchEvent(event)!!
                            }
                            return activityDispatchEvent(event, activity!!)

                        } else {
                            return activityDispatchEvent(event, activity!!)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        lastX = event.x.toInt()
                        // A dragged gesture, or a tap released inside the region it started in,
                        // ends in the layout; any other release goes to the Activity.
                        if (ScreenUtil.getInstance().isDown && ScreenUtil.getInstance().isMove) {
                            return slideTabLayout?.onInterceptTouchEvent(event)!!
                        } else if (ScreenUtil.getInstance().isDown && ScreenUtil.getInstance().containsXY(activity!!, event)) {
                            return slideTabLayout?.onInterceptTouchEvent(event)!!
                        }
                        return activityDispatchEvent(event, activity!!)

                    }
                    else -> {
                        // Covers CANCEL and every other action; only a gesture that already
                        // dragged the layout goes to the layout.
                        lastX = event.x.toInt()
                        if (ScreenUtil.getInstance().isDown && ScreenUtil.getInstance().isMove) {
                            Log.e(TAG, "onTouch: 132")
                            return slideTabLayout?.onInterceptTouchEvent(event)!!
                        }
                        Log.e(TAG, "onTouch: 135")
                        return activityDispatchEvent(event, activity!!)
                    }
                }
            }
        })
        if (slideTabLayout != null) slideTabLayout!!.setUrl(url)
        // The !! throws if ScreenUtil has no state yet; the exception is caught by popInit's try
        // block.
        state = ScreenUtil.getInstance().getCurrentState()!!
        // Takes effect on the shown window only after update(), which show() and the keyboard
        // listener call.
        isTouchable = false
        isOutsideTouchable = false
    }



    private fun setUrl(url: String) {
        this.url = url
        if (slideTabLayout != null) slideTabLayout!!.setUrl(url)
    }

    private fun loginOut() {
        if (slideTabLayout != null) slideTabLayout!!.loginOut()
    }

    /**
     * 修改状态
     */
    fun setState(state: String) {
        try {
            this.state = state
            ScreenUtil.getInstance().setCurrentState(state)
            if (TextUtils.equals(state, "SHRINK")) {
                SlideTabLayoutManager.getInstance().setShrinkAnimateState("1")
            } else if (TextUtils.equals(state, "HALFSHRINK")) {
                SlideTabLayoutManager.getInstance().setShrinkAnimateState("0")
                this.state = "SHRINK"
            }
            if (slideTabLayout != null) slideTabLayout!!.setState(this.state)
        } catch (e: Exception) {
        }
    }


    /**
     * 设置主色调（暂未实现）
     * @param pluginBgColor String
     */
    private fun setBottomSlideBackground(pluginBgColor: String?, btnBgColor: String?) {
    }


    /** 滑动拖动的处理 */
    fun slidePosition(postion: Int) {
        try {
            if (!ScreenUtil.getInstance().manualUnfold){
                if (lastPosition <= 200 && postion >= 200) {
                    //变成缩小
                    setState("SHRINK")
                }
                if (postion <= 200 && lastPosition >= 200) {
                    setState("EXPLAND")
                }
                lastPosition = postion
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Saves the layout's state so show() can restore it, records the focused view, and sets
     * isHidden so the keyboard listener will not show the popup again.
     */
    fun hide(){
        try {
            Log.e(TAG, "hide: " )

            if (this.contentView!=null){
                var visible = contentView!!.visibility == View.VISIBLE
                if (visible){
                    contentView?.visibility= View.GONE
                }
            }
            ScreenUtil.getInstance().saveCurrentState(slideTabLayout?.currentState)
            isHidden = true
            dismiss()
            mCurrentFocusView = activity?.getCurrentFocus()
        }catch (e:Exception){}
    }
    /**
     * Only has an effect if contentView is a direct child of rootView; a view that is not a child
     * is ignored.
     */
    fun removeContentView(){
        if (rootView!=null) (rootView as ViewGroup).removeView(this.contentView)
    }

    /**
     * Clears the focus saved by hide or by the keyboard listener, shows the window, and uses
     * update() to apply touchability before restoring the saved state.
     */
    fun show(){
        try {

            mCurrentFocusView?.clearFocus()
            showAtLocation(
                rootView?.parent as ViewGroup, Gravity.BOTTOM, 0, 0
            )
            isTouchable = true
            contentView?.isFocusable =true
            contentView?.isFocusableInTouchMode = true
            update()
            Log.e(TAG, "show: " )
            isHidden = false
            if (this.contentView!=null){
                var visible = contentView!!.visibility == View.VISIBLE
                if (!visible){
                    contentView?.visibility= View.VISIBLE
                }
            }
            ScreenUtil.getInstance().restoreState()
        }catch (e:Exception){}
    }

    fun refreshPlugin() {
        if (slideTabLayout != null) slideTabLayout!!.refresh()
    }

    fun getAPPID(): String {
        return DevUtils.getInstance().getAppId()
    }

    /**
     * Blanks the stored token that init reads, then wipes Web Storage and all cookies for every
     * WebView in the app; flush writes the cookie removal to disk.
     */
    fun clearCache() {
        SPUtils.putKeyValue(activity!!, "plugin", "pluginToken", "") //清除插件token
        if (loginUtil != null) loginUtil!!.clearCache() //清除Bow
        //清除H5数据
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * 监听键盘：键盘弹出时隐藏pop，收起时重新显示
     * @param activity Activity
     */
    fun listingKeyBoardJump(activity: Activity){
        val view = activity.findViewById<View>(android.R.id.content)
        // Fires on every layout pass of the content view. While the keyboard is closed, each pass
        // shows and updates the popup again, unless hide() hid it and show() has not run since.
        view!!.viewTreeObserver.addOnGlobalLayoutListener {
            //判断window中顶层view可见高度
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            // Example: root height 2000 and visible bottom 1200 mean an 800 px keyboard, above the
            // 300 px limit (15 %), so the popup is dismissed.
            val screenHeight: Int = view.rootView.height
            val keyboardHeight: Int = screenHeight - rect.bottom
            val isOpen = keyboardHeight > screenHeight * 0.15
            if (isOpen) {
                dismiss()
                mCurrentFocusView = activity.getCurrentFocus()
            } else if (!isHidden) {
                mCurrentFocusView?.clearFocus()
                val state = slideTabLayout?.currentState
                showAtLocation(
                    view.parent as ViewGroup, Gravity.BOTTOM, 0, 0
                )
                isFocusable = true
                update()
            }
        }
    }

    /**
     * @param pluginBottomMargin Int
     * @param marketBottomMargin Int
     */
    fun refreshMarginHeight(pluginBottomMargin: Int, marketBottomMargin: Int) {
        this.pluginBottomMargin = pluginBottomMargin
        this.marketBottomMargin = marketBottomMargin
        spacePlugAndNav = pluginBottomMargin - marketBottomMargin
        bottomMargin = marketBottomMargin
        if (bottomSpace?.layoutParams != null) bottomSpace!!.layoutParams!!.height = bottomMargin
        ScreenUtil.getInstance().setBottomMargin(bottomMargin)
        ScreenUtil.getInstance().setSpacePlugAndNav(spacePlugAndNav)
        if (slideTabLayout != null) slideTabLayout!!.refreshMarginHeight(bottomMargin, spacePlugAndNav)
    }

    fun onPause() {
        if (slideTabLayout != null) slideTabLayout!!.onPause()
    }

    fun reDraw() {
        if (slideTabLayout != null) slideTabLayout!!.reDraw()
    }

    /**
     * 暂未实现
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
    }
}
