/*
 * A FrameLayout whose children are drawn through a rounded-rectangle clip built from four corner
 * radii.
 */
package com.tordarel.slidetablayoutlibrary.view.toolsview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/** The H5 container's frame, clipped to its own corner radii (top-left, top-right, bottom-right, bottom-left). */
class RadiusCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val radii = FloatArray(8)
    private val path = Path()

    /**
     * Needs at least four values, in the order top-left, top-right, bottom-right, bottom-left.
     * Each becomes both the x and the y radius of its corner, and values past the fourth are
     * ignored.
     */
    fun setRadiusArr(vararg radius: Number) {
        for (i in 0 until 4) {
            radii[i * 2] = radius[i].toFloat()
            radii[i * 2 + 1] = radius[i].toFloat()
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
