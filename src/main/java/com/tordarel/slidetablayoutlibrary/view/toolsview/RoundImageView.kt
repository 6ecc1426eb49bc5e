/*
 * An ImageView that draws its image through a rounded-rectangle clip and then strokes the same
 * outline as a border.
 */
package com.tordarel.slidetablayoutlibrary.view.toolsview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image clipped to corner radii (top-left, top-right, bottom-left, bottom-right) with a border. */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val radii = FloatArray(8)
    private val path = Path()
    private val rect = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setRadiusAndBorder(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float,
                           borderWidth: Float, borderColor: Int) {
        // The arguments come in top-left, top-right, bottom-left, bottom-right order, but
        // Path.addRoundRect reads corners clockwise, so the bottom two swap places here.
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
            .copyInto(radii)
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = borderColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The outline is rebuilt on every draw so that it follows the view's current size.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
        // The border is drawn after restore, outside the clip, and a stroke width of 0 skips it.
        if (borderPaint.strokeWidth > 0) canvas.drawPath(path, borderPaint)
    }
}
