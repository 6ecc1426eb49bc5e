/*
 * Reads screen density and sizes, mostly from the window of the Activity unwrapped from the given
 * Context; the size functions branch on SDK level and return width first, then height.
 */
package com.cyvinia.scan.ui.util

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowInsets

import com.google.android.material.internal.ContextUtils

fun getDensity(context: Context): Float{
    // Without an Activity, getMetrics is skipped and the density of this unfilled object is
    // returned.
    val outMetrics = DisplayMetrics()
    (ContextUtils.getActivity(context)?.windowManager?.defaultDisplay)?.getMetrics(outMetrics);
    return outMetrics.density
}

//获取全面屏尺寸
fun getFullDisplayWH(context: Context):IntArray{
    var width =0
    var height = 0
    val widthSize: Int
    val heightSize: Int
    // Only API 31 and up use the current window bounds here, giving 0 for each side when no
    // Activity is found.
    if (Build.VERSION.SDK_INT > 30) {
        val windowManager = ContextUtils.getActivity(context)?.windowManager
        width = windowManager?.currentWindowMetrics?.bounds?.width() ?: 0
        widthSize = width
        height = windowManager?.currentWindowMetrics?.bounds?.height() ?: 0
        heightSize = height
    } else {
        val windowManager = ContextUtils.getActivity(context)?.windowManager
        val outMetrics = DisplayMetrics()
        // Real metrics include system decoration areas, unlike the resources metrics used in the
        // fallback of getDisplayWH.
        windowManager?.defaultDisplay?.getRealMetrics(outMetrics)
        widthSize = outMetrics.widthPixels
        heightSize = outMetrics.heightPixels
    }
    return intArrayOf(widthSize,heightSize)
}

//获取显示框尺寸
fun getDisplayWH(context: Context):FloatArray{
    val widthSize: Float
    val heightSize: Float
    if (Build.VERSION.SDK_INT > 30) {
        val windowManager = ContextUtils.getActivity(context)?.windowManager
        val width = windowManager?.currentWindowMetrics?.bounds?.width() ?: 0
        val height = windowManager?.currentWindowMetrics?.bounds?.height() ?: 0
        // System bars count even when hidden; bounds of 1080x2400 with insets of top 80 and bottom
        // 48 give 1080x2272.
        val insets = windowManager?.currentWindowMetrics?.windowInsets?.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars()
        )
        widthSize = (width - (insets?.left ?: 0) - (insets?.right ?: 0)).toFloat()
        heightSize = (height - (insets?.top ?: 0) - (insets?.bottom ?: 0)).toFloat()
    }else{
        widthSize = context.resources.displayMetrics.widthPixels.toFloat()
        heightSize = context.resources.displayMetrics.heightPixels.toFloat()
    }
    return floatArrayOf(widthSize,heightSize)
}

/**
 * Uses the system density, not the Context's, so at density 2.75, 16dp gives 44px.
 */
fun getDp(dp:Float) =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
    )
