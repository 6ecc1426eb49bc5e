/*
 * Holds shared screen-measurement helpers and the touch and fold state for a sliding tab bar in
 * one process-wide instance. Width and height come from an override in SlideTabLayoutManager when
 * it is above zero, and otherwise from the default display, using platform dimension resources and
 * reflective calls to read the status bar, navigation bar and real display size. The tab group's
 * bounds live in tabGroupRect: createTabGroupRect sets them and containsXY hit-tests touches
 * against them. saveCurrentState, restoreState and clearCache must be called in a matching order,
 * because they move those bounds in and out of the rectArr snapshot.
 */
package com.tordarel.slidetablayoutlibrary.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.graphics.drawable.DrawableCompat
import java.lang.reflect.Method
import java.util.regex.Pattern

/**
 * The private constructor and the nested InstanceHelper object leave a single instance, reached
 * through instance or getInstance, so every caller reads and writes the same fields.
 */
class ScreenUtil private constructor() {

    /**
     * Reused bounds of the tab group in screen coordinates. It stays null until createTabGroupRect
     * is first called, and it is zeroed while a snapshot sits in rectArr.
     */
    var tabGroupRect:RectF? = null
    @JvmField var isMove: Boolean = false
    var isDown: Boolean = false
    /**
     * Snapshot of the tab bounds in left, top, right, bottom order. It is non-null only between
     * saveCurrentState and restoreState or clearCache.
     */
    var rectArr: Array<Float?>? = null
    @JvmField var manualUnfold: Boolean = false
    @JvmField var spacePlugAndNav = 0
    @JvmField var currentState: String? = "SL_EXPLAND"
    @JvmField var currentShowState: Boolean = true
    @JvmField var navigationBarHeight = 0
    val SPDATAAESWRAPPART = "528"
    private var bottomMargin = 0

    // Java-style accessors that the bar's classes call
    fun isMove() = isMove
    fun setMove(v: Boolean) { isMove = v }
    fun setManualUnfold(v: Boolean) { manualUnfold = v }
    fun setSpacePlugAndNav(v: Int) { spacePlugAndNav = v }
    fun getCurrentState() = currentState
    fun setCurrentState(v: String?) { currentState = v }
    fun setCurrentShowState(v: Boolean) { currentShowState = v }
    fun getNavigationBarHeight() = navigationBarHeight

    /**
     * The object's initializer builds the instance the first time the object is accessed.
     */
    object InstanceHelper {
        val sSingle: ScreenUtil = ScreenUtil()
    }

    companion object {
        @JvmField val instance: ScreenUtil = InstanceHelper.sSingle
        fun getInstance() = instance
    }

    /**
     * 获取屏幕宽
     * @return 屏幕宽
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // A positive width stored in the manager wins; zero or a negative value falls through to
        // the display width.
        return if (SlideTabLayoutManager.getInstance().getScreenWidth()>0){
            SlideTabLayoutManager.getInstance().getScreenWidth()
        }else{
            display!!.width
        }

    }




    /**
     * 获取屏幕高
     * @return 屏幕高
     */
    fun getScreenHeight(context: Context?): Int {
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return if (SlideTabLayoutManager.getInstance().getScreenHight()>0){
            SlideTabLayoutManager.getInstance().getScreenHight()
        }else{
            // The fallback adds the bottom bar and the status bar back onto the display height,
            // e.g. 2200 + 120 + 80 = 2400.
            val bottomKeyboardHeight = getBottomKeyboardHeight(context)
            val statusBarHeight = getStatusBarHeight(context)
            display!!.height + bottomKeyboardHeight + statusBarHeight
        }

    }


    /**
     * Truncates toward zero, e.g. 3 dp at density 2.625 gives 7.875 and returns 7. dp2px rounds
     * the same input to 8.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val displayMetrics = context.resources?.displayMetrics
        return (dp * displayMetrics?.density!!).toInt()
    }

    /**
     * Allocates the rect once and then overwrites it in place, so anything holding the reference
     * sees the new bounds.
     */
    fun createTabGroupRect(ltX:Float,ltY:Float,rbX:Float,rbY:Float) {
        if (tabGroupRect == null){
            tabGroupRect = RectF()
        }
        tabGroupRect?.set(ltX,ltY,rbX,rbY)
    }



    fun containsXY(context: Context,event: MotionEvent?):Boolean {
        if (tabGroupRect != null){
            // RectF.contains treats the left and top edges as inside and the right and bottom
            // edges as outside, and an empty rect holds no point.
            val canContain = tabGroupRect?.contains(event?.x!!,event?.y!!) == true
            if (canContain){
                return true
            }
        }

        return false
    }

    /**
     * True when any part of the view is visible on screen after clipping by its parents.
     */
    fun isViewDisplay(view: View): Boolean {
        val rect = Rect()
        return view.getGlobalVisibleRect(rect)
    }

    /**
     * 获取状态栏高度
     *
     * @return statusBarHeight：状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        // 获得状态栏高度
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * 获取状态栏高度
     *
     * @return statusBarHeight：状态栏高度
     */
    fun getStatusBarHeight(window: Window,context: Context): Int {
        // Tries three sources in turn: the top of the window's visible frame, then the internal
        // framework dimen read by reflection, then the public resource identifier. Each later
        // source runs only while the height is still 0.
        val frame = Rect()
        window.decorView.getWindowVisibleDisplayFrame(frame)
        var statusBarHeight = frame.top
        if (statusBarHeight == 0) {
            val dimenClass: Class<*>
            try {
                // Every reflection failure is caught and printed, so control reaches the
                // identifier lookup below.
                dimenClass = Class.forName("com.android.internal.R\$dimen")
                val dimenInstance = dimenClass.newInstance()
                val statusBarHeightId = Integer.parseInt(
                    dimenClass.getField("status_bar_height")
                        .get(dimenInstance).toString()
                )
                statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeightId)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }

            if (statusBarHeight == 0) {
                val resId = context.resources
                    .getIdentifier("status_bar_height", "dimen", "android")
                if (resId > 0) {
                    statusBarHeight = context.resources.getDimensionPixelSize(resId)
                }
            }
        }

        return statusBarHeight
    }


    /**
     * 获取底部软键盘高度 及 虚拟导航键高度
     */
   fun getBottomKeyboardHeight(context: Context):Int {
       // Real display height minus the app-usable height minus the status bar, e.g. 2400 − 2200 −
       // 80 = 120 pixels for the bottom bar.
       val screenHeight = getAccurateScreenDpi(context)?.get(1)

       val dm = DisplayMetrics()
       //分别写入宽和高
       (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
       val heightPixels = dm.heightPixels

      val spaceHeight = screenHeight?.minus(heightPixels)

      return spaceHeight!! - getStatusBarHeight(context)
    }


    /**
     * The bool resource is only looked up and never read, so the navigation bar dimen is returned
     * whenever that resource exists.
     */
    fun getNavigationBarHeight(context: Context): Int {
        var result = 0

        val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id != 0)
        {
            val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            result = context.resources.getDimensionPixelSize(resourceId)
        }

        return result
    }


    /**
     * 获取屏幕真实宽高.
     * return [宽, 高]
     */
    fun getAccurateScreenDpi(context: Context): IntArray? {
        // Stays {0, 0} if the reflective getRealMetrics call throws, because the exception is
        // swallowed.
        val screenDpi = IntArray(2)
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        val displayMetrics = DisplayMetrics()

        try {
            val rawDisplay = Class.forName("android.view.Display")
            val getRawH = rawDisplay.getMethod("getRealMetrics", DisplayMetrics::class.java)
            getRawH.invoke(display, displayMetrics)

            screenDpi[0] = displayMetrics.widthPixels
            screenDpi[1] = displayMetrics.heightPixels

        } catch (ignored: Exception) { }

        return screenDpi
    }

    fun dp2px(context: Context, dp:Int) : Int{
        // Adds 0.5 before truncating so positive values round to the nearest pixel, e.g. 3 dp at
        // 2.625 gives 8.375 and returns 8.
        return (dp * context.resources.displayMetrics.density + 0.5).toInt()
    }

    fun tintDrawable(context: Context, drawableId: Int, colorStr: String): Drawable {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        val drawable: Drawable = context.resources.getDrawable(drawableId).mutate()
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        val colorStateList: ColorStateList =
            ColorStateList.valueOf(Color.parseColor(colorStr))
        DrawableCompat.setTintList(wrappedDrawable, colorStateList)
        return wrappedDrawable
    }

    /**
     * The new state is stored even when a snapshot is already held.
     */
    fun saveCurrentState(state: String?) {
        currentState = state
        if (rectArr == null){
            // 左、上、右、下
            rectArr = arrayOf<Float?>(tabGroupRect?.left!!,tabGroupRect?.top!!,tabGroupRect?.right!!,tabGroupRect?.bottom!!)
            // The first save moves the tab rect into rectArr and zeroes the live rect, so
            // containsXY answers false until restoreState. A save while a snapshot is held keeps
            // the first snapshot. The first save throws if tabGroupRect was never created.
            tabGroupRect?.set(0f,0f,0f,0f)
        }

    }

    /**
     * Clearing rectArr after restoring lets the next saveCurrentState take a fresh snapshot.
     */
    fun restoreState() {
        if (rectArr!= null){
            tabGroupRect?.set(rectArr!![0]!!,rectArr!![1]!!,rectArr!![2]!!,rectArr!![3]!!)
            rectArr = null
        }
    }

    /**
     * Drops any snapshot without putting it back, leaving the live rect zeroed, and resets the
     * touch and unfold flags. currentState, currentShowState and the margin keep their values.
     */
    fun clearCache() {
        rectArr = null
        tabGroupRect?.set(0f,0f,0f,0f)
        isMove = false
        isDown = false
        manualUnfold = false
    }

    fun getBottiomMargin(): Int {
        return bottomMargin
    }

    fun setBottomMargin(initBottomMargin: Int) {
        bottomMargin = initBottomMargin
    }


    /**
     * 判断颜色格式是否合理.
     * @param color 必须为以#开头，长度为6或8的字符串
     * @return result
     */
    fun isValidColor(color: String): Boolean {
        // Accepts only '#' followed by exactly 6 or exactly 8 hex digits of either case, e.g.
        // "#1A2B3C" or "#801A2B3C". "#FFF" and "1A2B3C" fail.
        var result = false
        val patternA = Pattern.compile("^#([A-Fa-f0-9]{6})$")
        val matcherA = patternA.matcher(color)
        if (matcherA.matches()){
            result = true
        }
        val patternB = Pattern.compile("^#([A-Fa-f0-9]{8})$")
        val matcherB = patternB.matcher(color)
        if (matcherB.matches()){
            result = true
        }
        return result
    }

    /**
     * 判断是否存在NavigationBar
     */
     fun hasNavigationBar(context: Context): Boolean {
        var res = context.resources
         var hasNavigationBar = false
        // Starts from the platform resource value and then lets the system property override it.
        var resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            // Only "1" or "0" changes the answer; any other value, or a failed reflective call,
            // keeps the resource result.
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasNavigationBar

    }

    /* 判断底部是否可以看到虚拟按键 */
    fun isNavigationBarShowing(context : Context) : Boolean{
        // On API 17 and later, two vendor strings map to settings in which 0 means the bar is
        // shown; every other device with a bar reports true.
        if (!hasNavigationBar(context)) {
            return false
        }else if (Build.VERSION.SDK_INT >= 17) {
            if (TextUtils.equals(Build.MANUFACTURER,"Xiaomi")) {
                return Settings.Global.getInt(context.contentResolver,"force_fsg_nav_bar", 0) == 0
            }else if (TextUtils.equals(Build.BRAND,"vivo"))
            {
                return Settings.Secure.getInt(context.contentResolver,"navigation_gesture_on", 0) == 0
            }
        }

        return true
    }

    /**
     * 判断是否开启了全面屏手势
     *
     * @param context
     * @return true则已开启了全面屏手势
     */
    fun isFullScreenGesture(context: Context?): Boolean
    {
        // Each check can only set the result to true, so any one positive setting makes the answer
        // true, and any exception yields false.
        if (context == null){
            return false
        }
        val mContext: Context = context
        try
        {
            var result = false

            //小米判定法：force_fsg_nav_bar>0表示开启了全面屏手势
            if (Settings.Global.getInt(
                    mContext.contentResolver,
                    "force_fsg_nav_bar",
                    -1
                ) > 0)
            {
                //此情况下再根据屏幕高度与导航栏高度的比例判断
                val barHeight = getNavigationBarHeight(context)
                val screenHeight = getScreenHeight(context)
                // Uses integer division, e.g. 2400 / 80 = 30 passes, while 2400 / 63 = 38 fails. A
                // bar height of 0 is rejected first, which also avoids dividing by zero.
                result = barHeight > 0 && screenHeight / barHeight <= 30
            }

            //navigationbar_is_min=1表示全面屏，当为0时表示有导航条
            if (Settings.Global.getInt(
                    mContext.contentResolver,
                    "navigationbar_is_min",
                    -1
                ) > 0
            )
            {
                result = true
            }

            //navigation_gesture_on=1表示全面屏，当为0或-1时表示有导航条
            if (Settings.Secure.getInt(
                    mContext.contentResolver,
                    "navigation_gesture_on",
                    -1
                ) > 0
            )
            {
                result = true
            }
            return result
        }
        catch (e: Exception)
        {
            return false
        }

    }

    /* 获取虚拟按键的高度 */
    fun getRealNavigationBarHeight(context: Context): Int {
        // Real display height minus the height the display reports for apps, e.g. 2400 − 2280 =
        // 120. It returns 0 if the reflective call throws.
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val mDisplay = mWindowManager.defaultDisplay
        val mDisplayMetrics = DisplayMetrics()
        val realScreenHeight: Int
        val windowHeight: Int
        try {
            val c  = Class.forName("android.view.Display")
            val method: Method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(mDisplay, mDisplayMetrics)
            realScreenHeight = mDisplayMetrics.heightPixels
            windowHeight = mDisplay.height
        }catch (e: Exception) {
            return 0
        }
        return realScreenHeight - windowHeight
    }

    /**
     * Distance from the view's top edge to the bottom of the screen, e.g. a screen height of 2400
     * and a view top of 2000 give 400.
     */
    fun getRealHeightMarginScreenBottom(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val y = location[1]
        return getScreenHeight(view.context) - y
    }


}
