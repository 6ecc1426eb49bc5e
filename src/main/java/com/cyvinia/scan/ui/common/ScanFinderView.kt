/*
 * Draws a camera scan overlay: a dimmed full-screen layer with a cut-out view finder, whose shape
 * and decorations depend on the scan mode and on whether the device counts as special. At
 * construction it reads the installed Scan plugin's config and starts coroutines that collect
 * manager and decoder flows into fields, and each update triggers a redraw. onDraw recomputes the
 * finder geometry on every pass from the display size, the config ratios and the camera preview
 * size, and reports the finder's top and bottom through onVFLocationChange. Progress goes from
 * setIdentifyProgress through targetProgress and a channel to progressAnimation, which steps
 * identifyProgress and invalidates. release cancels all of these coroutines.
 */
package com.cyvinia.scan.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.util.Size
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.internal.ContextUtils
import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.DeviceCameraController
import com.cyvinia.scan.manager.plugin.PDADeviceInfo
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.hasPlugin
import com.cyvinia.scan.manager.utils.Device
import com.cyvinia.scan.manager.utils.DeviceUtils
import com.cyvinia.scan.model.Code128
import com.cyvinia.scan.plugin.Scan
import com.cyvinia.scan.plugin.currentUVCCameraController
import com.cyvinia.scan.ui.util.getDensity
import com.cyvinia.scan.ui.util.getFullDisplayWH
import com.cyvinia.scan.ui.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class ScanFinderView(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    internal var hasLoadRemoteAuth = false
    internal var isUvcEnable = false
    internal var isAuth = false
    /**
     * identifyProgress is the value that gets drawn, in percent from 0 to 100. progressAnimation
     * moves it toward targetProgress, which setIdentifyProgress sets.
     */
    internal var identifyProgress = 0
    internal var targetProgress = 0
    /**
     * Percentage points added or removed per animation frame. The last frame snaps to the target,
     * so ranges that are not divisible by 2 still end exactly.
     */
    internal val perFrameProgress = 2
    /**
     * Upper bound in milliseconds on the delay between frames. It takes effect only when a run has
     * fewer than five frames, where 1000 / frames would exceed 200.
     */
    internal val maxIntervalTime = 200
    /**
     * Buffered, so send in setIdentifyProgress does not wait for the collector. Each element is
     * only a wake-up signal; the value itself is read from targetProgress by the single collector
     * in progressAnimation.
     */
    private val _identifyNoticeToast = Channel<Boolean>(Channel.BUFFERED)
    private val identifyNoticeToast: Flow<Boolean> = _identifyNoticeToast.receiveAsFlow()

    /**
     * The [ScanMode] to apply to the progress indicator in the View.
     */
    private var scanMode: ScanMode = ScanMode.CyviNia
    private val paint = Paint()

    /**
     * A callback receiving the top and bottom of the view finder each time it is drawn.
     */
    var onVFLocationChange: ((Int, Int) -> Unit)? = null

    /**
     * Launches run on Default unless told otherwise. The flow collectors switch to Main, so their
     * field writes and invalidate calls happen on the UI thread.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Zoom factors from the decoder. drawScaledViewFinder uses only the largest one, and a null
     * update becomes an empty array, which it treats as 1.
     */
    internal var scaleSequence = floatArrayOf(1.0f)
    private var scanConfig: Scan.Config? = null

    /**
     * Throws IllegalStateException when the Scan plugin is not installed, so the manager must be
     * configured before this view is created.
     */
    init {
        val wecoScan = CyviniaManager.config.plugins[Scan.Plugin.key] as Scan?
            ?: throw IllegalStateException(
                "Plugin ${Scan.Plugin} is not installed. " +
                    "Consider using `install(${Scan.Plugin.key})` in manager config first."
            )
        scanConfig = wecoScan.config
        progressAnimation()

        coroutineScope.launch(Dispatchers.Main) {
            CyviniaManager.isUvcEnable.collect {
                isUvcEnable = it
                invalidate()
            }
        }
        coroutineScope.launch(Dispatchers.Main) {
            CyviniaManager.uvcDeviceConnected.collect {
                invalidate()
            }
        }
        coroutineScope.launch(Dispatchers.Main) {
            CyviniaDecoder.config.weco.scaleSequenceFlow.collect {
                scaleSequence = it ?: floatArrayOf()
                invalidate()
            }
        }

        coroutineScope.launch(Dispatchers.Main) {
            CyviniaManager.isAuth.collect {
                isAuth = it ?: false
                invalidate()
            }
        }

        coroutineScope.launch(Dispatchers.Main) {
            CyviniaManager.hasLoadRemoteAuth.collect {
                hasLoadRemoteAuth = it
                invalidate()
            }
        }
    }

    /**
     * Updates the current scan mode to the given [scanMode], resets the progress and invalidates the View.
     */
    fun changeScanMode(scanMode: ScanMode) {
        this.scanMode = scanMode
        identifyProgress = 0
        invalidate()
    }

    /**
     * May be called from any thread, because the coroutine runs on Default. When the previous
     * target was 100 and the new value is 0, it waits 500 ms before changing the target and
     * signalling. Each call sends one signal, which restarts the animation toward the latest
     * target.
     */
    fun setIdentifyProgress(identifyProgress: Int) {
        coroutineScope.launch {
            if (targetProgress == 100 && identifyProgress == 0) {
                delay(500)
            }
            targetProgress = identifyProgress
            _identifyNoticeToast.send(true)
        }
    }

    @Suppress("LongMethod", "CyclomaticComplexMethod", "MagicNumber")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var specialMode = false
        if (CyviniaManager.isSpecialDevice()) {
            specialMode = true
        }

        val isIdentify = scanMode == ScanMode.Identify

        // Special devices are drawn in QRCode style whatever scanMode was chosen. isIdentify still
        // reads the chosen scanMode, so the linear bar at the end can appear.
        val mode = if (specialMode) {
            ScanMode.QRCode
        } else {
            scanMode
        }

        // A ratio of 0 keeps QRCode corners square. With 1, the corner radius below equals half
        // the side, so the square finder becomes a circle.
        val ratio = if (mode == ScanMode.QRCode) 0f else 1f
        val areaRectRatio = scanConfig?.areaRectRatio ?: 0.4445f
        val verticalOffsetRatio = scanConfig?.verticalOffsetRatio ?: 0.4f
        val density = getDensity(context)
        val fullDisplayWH = getFullDisplayWH(context)
        val fullDisplayWidth = fullDisplayWH[0]
        val fullDisplayHeight = fullDisplayWH[1]

        val cameraController = CyviniaManager.config.plugins.values.filterIsInstance<DeviceCameraController>().firstOrNull()
        val uvcController = if (CyviniaManager.hasUVCCameraCtl) {
            CyviniaManager.currentUVCCameraController()
        } else {
            null
        }
        // The finder is always a square. For special devices with a camera controller, its side
        // follows the preview: portrait previews use areaRectRatio of the display width, and
        // landscape ones scale the display width to the preview height. For example, a display
        // 1080 wide with a 1920x1080 preview gives 1080/1920*1080*0.4445 ≈ 270.
        val horizontalPadding: Size = if (specialMode &&
            (uvcController != null || cameraController != null)
        ) {
            var previewSize = if (isUvcEnable || uvcController?.embedUVC == true) {
                uvcController?.uvcPreviewSize
            } else {
                cameraController?.previewSize
            }
            if (previewSize == null) {
                previewSize = defaultSize()
            }
            if (previewSize.width < previewSize.height) {
                val w = (fullDisplayWidth * areaRectRatio).toInt()
                Size(w, w)
            } else {
                val w = ((fullDisplayWidth * 1.0 / previewSize.width) * (previewSize.height) * (areaRectRatio)).toInt()
                Size(w, w)
            }
        } else {
            // integer division before applying the ratio
            val w = ((fullDisplayHeight * 9 / 16) * (areaRectRatio)).toInt()
            Size(w, w)
        }
        // The finder is centred horizontally, with its vertical centre at verticalOffsetRatio of
        // the display height. Example, a 1080x1920 display with default ratios: side 1920*9/16 =
        // 1080, times 0.4445 = 480; left 300, right 780, top 768-240 = 528, bottom 1008.
        val left = (fullDisplayWidth - horizontalPadding.width) / 2f
        val top = (fullDisplayHeight * verticalOffsetRatio) - (horizontalPadding.height) / 2f

        val right = (horizontalPadding.width + fullDisplayWidth) / 2f
        val bottom = (fullDisplayHeight * verticalOffsetRatio) + (horizontalPadding.height) / 2f
        val defaultBorderSize = 2 * density

        // The stroke doubles when the PDAPlugin is installed.
        val is60 = CyviniaManager.hasPlugin(PDAPlugin.KEY)
        val strokeSize = if (is60) {
            defaultBorderSize * 2
        } else {
            defaultBorderSize
        }
        // Reported on every draw, even when the values have not changed.
        onVFLocationChange?.invoke(top.toInt(), bottom.toInt())
        val rectColor = ContextCompat.getColor(context, R.color.scan_primary)
        val sideLine = 20f * density
        // Half the stroke width, used to inset lines so that the stroke's outer edge sits on the
        // finder border.
        val offset = strokeSize / 2
        val width = right - left

        val height = bottom - top
        val actualSize = Size(width.toInt(), height.toInt())
        // The dashed scaled rectangle is drawn only for special devices or when UVC is enabled,
        // and never while the chosen scanMode is QRCode.
        if (!specialMode && !isUvcEnable || scanMode == ScanMode.QRCode) {
            // do nothing
        } else {
            drawScaledViewFinder(canvas, fullDisplayWidth, fullDisplayHeight, areaRectRatio)
        }

        if (mode == ScanMode.QRCode) {
            drawQRFocus(
                rectColor,
                canvas,
                strokeSize,
                offset,
                sideLine,
                left,
                top,
                right,
                bottom,
            )
        }

        // Takes the last four characters of the PDA device id, parses them as an integer and XORs
        // the result with a fixed constant. A non-numeric tail or any other exception yields null,
        // and then no barcode is drawn.
        val deviceId = try {
            val pdaDeviceInfo: PDADeviceInfo? =
                CyviniaManager.config
                    .plugins[PDAPlugin.KEY] as? PDADeviceInfo
            pdaDeviceInfo?.deviceId?.let {
                it.padStart(4, ' ')
                    .substring((it.lastIndex - 3))
                    .toInt()
                    .xor(0x15B3)
            }
        } catch (e: Exception) {
            null
        }

        // The barcode is 80% of the finder width and strokeSize tall, centred and aligned to the
        // finder's bottom edge. It is drawn before the dim layer, which covers it only outside the
        // finder shape.
        if (deviceId != null) {
            val barCodeWidth = (horizontalPadding.width * 0.8).toInt()
            val bitmap = Code128().encode2Bitmap(
                deviceId.toString(),
                barCodeWidth,
                strokeSize.toInt(),
            )
            canvas.drawBitmap(
                bitmap,
                (fullDisplayWidth - barCodeWidth) / 2f,
                bottom - bitmap.height,
                paint,
            )
        }

        val path = Path()
        val cornerRadius = (height / 2) * ratio
        path.addRoundRect(
            left,
            top,
            right,
            bottom,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW,
        )

        // clipOutPath removes the finder shape from the drawable area; on older APIs, XOR with the
        // full clip has the same effect. No save or restore follows, so this clip also applies to
        // everything drawn later in this pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(path)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipPath(path, Region.Op.XOR)
        }
        paint.reset()
        paint.color = Color.BLACK
        // Semi-transparent black dims everything outside the finder.
        paint.alpha = 125
        canvas.drawRect(0f, 0f, fullDisplayWidth.toFloat(), fullDisplayHeight.toFloat(), paint)
        // Tick ring radii measured from the finder centre. Outer ends use radius plus the offsets
        // below, and inner ends use radius1, which is 15 px beyond the finder edge. For example, a
        // side of 480 gives radius 280 and radius1 255.
        val radius = (actualSize.width / 2f) + 40
        val radius1 = (actualSize.width / 2f) + 15
        val rectCenterOffset = Offset(x = (right + left) / 2, y = (bottom + top) / 2)
        val circleX = (fullDisplayWidth / 2).toFloat()
        val circleY = (top + (height / 2))
        // Identify mode draws three tick rings: a full one every 90 degrees, a full one every 45
        // degrees, and a progress ring every 5 degrees that covers identifyProgress percent of the
        // circle.
        if (mode == ScanMode.Identify) {
            drawProgress(
                canvas,
                1f,
                step = 90,
                radius + 10,
                radius1,
                rectCenterOffset,
                rectColor,
                strokeSize,
            )
            drawProgress(
                canvas,
                1f,
                step = 45,
                radius + -5,
                radius1,
                rectCenterOffset,
                rectColor,
                strokeSize,
            )
            val progressStep = 5
            val progressRadius = radius + 0
            val progressToDraw = if (identifyProgress == 0) 0F else identifyProgress.div(100f)
            drawProgress(
                canvas,
                progressToDraw,
                progressStep,
                progressRadius,
                radius1,
                rectCenterOffset,
                rectColor,
                strokeSize,
            )
        } else if (mode == ScanMode.CyviNia) {
            paint.reset()
            paint.isAntiAlias = true
            paint.color = rectColor
            paint.alpha = 255
            paint.strokeWidth = strokeSize.times(ratio).times(1f)
            paint.strokeCap = Paint.Cap.ROUND
            paint.style = Paint.Style.STROKE
            // Dots made of a 0.5 px dash and a 19 px gap, which the round caps make circular.
            paint.pathEffect = DashPathEffect(floatArrayOf(0.5f, 19f), 0f)
            canvas.drawCircle(
                circleX,
                circleY.toFloat(),
                height.div(2) + strokeSize.times(2).times(ratio) + 5,
                paint,
            )
        }
        if (mode == ScanMode.QRCode) {
            paint.reset()
            paint.strokeCap = Paint.Cap.BUTT
            paint.color = rectColor
            paint.strokeWidth = strokeSize
            canvas.drawLine(
                left,
                top + offset,
                left + sideLine,
                top + offset,
                paint,
            )
        } else {
            // Finder outline: since ratio is 1 outside QRCode, the stroke is half of strokeSize,
            // and the circle sits offset/2 beyond the edge.
            paint.reset()
            paint.isAntiAlias = true
            paint.color = rectColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeSize.minus(strokeSize.times(ratio).div(2))
            canvas.drawCircle(circleX, circleY.toFloat(), (height / 2) + offset / 2f, paint)
        }

        // In Identify mode, special devices show a linear bar under the square instead of tick
        // rings.
        if (isIdentify && mode == ScanMode.QRCode) {
            drawSpecialDeviceProgressBar(canvas, left, top, actualSize.width.toFloat(), rectColor)
        }
    }

    private fun drawScaledViewFinder(
        canvas: Canvas?,
        fullDisplayWidth: Int,
        fullDisplayHeight: Int,
        areaRectRatio: Float,
    ) {
        val cameraController =
            CyviniaManager.config.plugins.values.filterIsInstance<DeviceCameraController>()
                .firstOrNull()

        val uvcController = if (CyviniaManager.hasUVCCameraCtl) {
            CyviniaManager.currentUVCCameraController()
        } else {
            null
        }

        if (cameraController == null && uvcController == null) {
            return
        }
        // Only the largest zoom factor matters, and it is never below 1; an empty sequence counts
        // as 1. With a scale of 1, or on a non-special device, the rectangle has zero size.
        val scale = (scaleSequence.maxOrNull() ?: 1f).coerceAtLeast(1f)
        // Example, with a display 1080 wide, a portrait preview, ratio 0.4445 and scale 2:
        // 1080*0.4445 = 480.06, divided by 2 gives a 240 px side. Here a preview with width equal
        // to height counts as landscape, and a missing UVC preview size falls back to the camera's
        // size.
        val padding = if (!CyviniaManager.isSpecialDevice() || scale <= 1f) {
            Size(0, 0)
        } else {
            if (isUvcEnable || uvcController?.embedUVC == true) {
                val previewSize = uvcController?.uvcPreviewSize
                    ?: cameraController?.previewSize ?: defaultSize()
                if (previewSize.width >= previewSize.height) {
                    val w1 = (fullDisplayWidth * 1f / previewSize.width) *
                        (previewSize.height) *
                        areaRectRatio
                    val w = (w1 / scale).toInt()
                    Size(w, w)
                } else {
                    val w1 = fullDisplayWidth * areaRectRatio
                    val w = (w1 / scale).toInt()
                    Size(w, w)
                }
            } else {
                val w1 = fullDisplayWidth * areaRectRatio
                val w = (w1 / scale).toInt()
                Size(w, w)
            }
        }
        val startX = ((fullDisplayWidth - padding.width) / 2f).toInt()
        val scanPlugin = CyviniaManager.config.plugins[Scan.Plugin.key] as Scan?
            ?: throw IllegalStateException(
                "Plugin ${Scan.Plugin} is not installed. " +
                    "Consider using `install(${Scan.Plugin.key})` in manager config first.",
            )
        // Uses the same verticalOffsetRatio as the finder, so both rectangles share a vertical
        // centre. It looks the plugin up again and throws if it is absent.
        val startY = (
            fullDisplayHeight * scanPlugin.config.verticalOffsetRatio -
                (padding.height) / 2f
            ).toInt()
        val endX = startX + (padding.width)
        val endY = startY + (padding.height)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2 * getDensity(context)
        // Red when not authorised. When authorised, the primary colour once remote auth has
        // loaded, and orange before that.
        paint.color = if (isAuth) {
            ContextCompat.getColor(
                context,
                if (hasLoadRemoteAuth) R.color.scan_primary else R.color.orange_400,
            )
        } else {
            Color.RED
        }
        paint.pathEffect = DashPathEffect(floatArrayOf(30f, 30f), 15f)
        canvas?.drawRect(Rect(startX, startY, endX, endY), paint)
    }

    /**
     * Fallback preview sizes for when a controller reports none; landscape, so width is greater
     * than height.
     */
    private fun defaultSize() =
        if (DeviceUtils.getDeviceType() == Device.N60) {
            Size(640, 480)
        } else {
            Size(1920, 1080)
        }

    /**
     * Draws radial tick marks clockwise from the top, one every step degrees from 0 up to
     * progress*360 inclusive, each a line between radius and radius1. With progress 1 and step 90,
     * i runs 0, 90, 180, 270 and 360, so 360 redraws the top tick.
     */
    private fun drawProgress(
        canvas: Canvas,
        progress: Float,
        step: Int = 5,
        radius: Float,
        radius1: Float,
        rectCenterOffset: Offset,
        rectColor: Int,
        strokeSize: Float,
    ) {
        val degToRad: (Float) -> Float = { (it * 0.017453292519943295).toFloat() }
        val endAngle = (progress * 360f).roundToInt()
        for (i in 0..endAngle step step) {
            // actualDeg folds i into 0..90 within its quadrant, and the quadrant branch below
            // picks the signs. i = 0 gives 90 degrees and the point (x, y - radius), at the top; i
            // = 90 gives 0 and (x + radius, y); 360 falls to else and lands on the top again.
            val actualDeg = when (i) {
                in 0..89 -> 90 - i
                in 90..179 -> i - 90
                in 180..269 -> 270 - i
                in 270..359 -> i - 270
                else -> 90 - i
            }
            val angle = degToRad(actualDeg.toFloat())
            val xAxisPoint = radius * cos(angle)
            // The inner point lies on the same ray, scaled to radius1.
            val xAxisPoint1 = xAxisPoint * radius1 / radius
            val yAxisPoint = radius * sin(angle)
            val yAxisPoint1 = yAxisPoint * radius1 / radius
            val points = when (i) {
                in 0..89 -> Offset(rectCenterOffset.x + xAxisPoint, rectCenterOffset.y - yAxisPoint) to
                    Offset(rectCenterOffset.x + xAxisPoint1, rectCenterOffset.y - yAxisPoint1)
                in 90..179 -> Offset(rectCenterOffset.x + xAxisPoint, rectCenterOffset.y + yAxisPoint) to
                    Offset(rectCenterOffset.x + xAxisPoint1, rectCenterOffset.y + yAxisPoint1)
                in 180..269 -> Offset(rectCenterOffset.x - xAxisPoint, rectCenterOffset.y + yAxisPoint) to
                    Offset(rectCenterOffset.x - xAxisPoint1, rectCenterOffset.y + yAxisPoint1)
                in 270..359 -> Offset(rectCenterOffset.x - xAxisPoint, rectCenterOffset.y - yAxisPoint) to
                    Offset(rectCenterOffset.x - xAxisPoint1, rectCenterOffset.y - yAxisPoint1)
                else -> Offset(rectCenterOffset.x + xAxisPoint, rectCenterOffset.y - yAxisPoint) to
                    Offset(rectCenterOffset.x + xAxisPoint1, rectCenterOffset.y - yAxisPoint1)
            }
            paint.reset()
            paint.color = rectColor
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = strokeSize
            canvas.drawLine(
                points.first.x,
                points.first.y,
                points.second.x,
                points.second.y,
                paint,
            )
        }
    }

    /**
     * Draws two lines per corner, each sideLine long. Lines along one axis are inset by offset, so
     * the butt-capped strokes of width strokeSize sit just inside the finder edges and meet at the
     * corner.
     */
    private fun drawQRFocus(
        rectColor: Int,
        canvas: Canvas,
        strokeSize: Float,
        offset: Float,
        sideLine: Float,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    ) {
        paint.reset()
        paint.strokeCap = Paint.Cap.BUTT
        paint.color = rectColor
        paint.strokeWidth = strokeSize
        // 左上角
        canvas.drawLine(
            left,
            top + offset,
            left + sideLine,
            top + offset,
            paint,
        )

        canvas.drawLine(
            left + offset,
            top,
            left + offset,
            top + sideLine,
            paint,
        )

        // 右上角
        canvas.drawLine(
            right,
            top + offset,
            right - sideLine,
            top + offset,
            paint,
        )
        canvas.drawLine(
            right - offset,
            top,
            right - offset,
            top + sideLine,
            paint,
        )

        // 左下角
        canvas.drawLine(
            left,
            bottom - offset,
            left + sideLine,
            bottom - offset,
            paint,
        )

        canvas.drawLine(
            left + offset,
            bottom,
            left + offset,
            bottom - sideLine,
            paint,
        )

        // 右下角
        canvas.drawLine(
            right,
            bottom - offset,
            right - sideLine,
            bottom - offset,
            paint,
        )
        canvas.drawLine(
            right - offset,
            bottom,
            right - offset,
            bottom - sideLine,
            paint,
        )
    }

    /**
     * Draws a bar 3 dp tall, 2 dp below the square; its position is top + width, which relies on
     * the finder's height equalling its width. A track at 20% alpha spans the full width, then the
     * filled part covers identifyProgress percent of it: for example, width 270 at 50 gives 135
     * px.
     */
    private fun drawSpecialDeviceProgressBar(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        rectColor: Int,
    ) {
        fun dpToPx(context: Context, dp: Int): Float {
            return dp * getDensity(context)
        }
        paint.reset()
        val barHeight = dpToPx(context, 3)
        val barWidth = width
        val barMarginTop = top + barWidth + dpToPx(context, 2)
        val bgRoundRect = RectF(left, barMarginTop, left + barWidth, barMarginTop + barHeight)
        paint.color = rectColor
        paint.alpha = (255 * 0.2).toInt()
        canvas.drawRoundRect(bgRoundRect, barHeight, barHeight, paint)

        val progressW = identifyProgress.div(100f).times(barWidth)

        val progressRoundRect = RectF(
            left,
            barMarginTop,
            progressW + left,
            barMarginTop + barHeight,
        )
        // Setting the colour again restores rectColor's own alpha after the 20% track.
        paint.color = rectColor
        canvas.drawRoundRect(progressRoundRect, barHeight, barHeight, paint)
    }

    @Suppress("LongMethod")
    private fun drawSpecialDeviceProgress(
        canvas: Canvas,
        strokeSize: Float,
        left: Float,
        top: Float,
        width: Float,
        rectColor: Int,
    ) {
        val dashPathEffect = DashPathEffect(floatArrayOf(8f, 16f), 0f)
        val bgColor = ContextCompat.getColor(context, R.color.progress_gray)
        paint.reset()
        paint.color = bgColor
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.BUTT
        paint.pathEffect = dashPathEffect
        paint.strokeWidth = strokeSize
        canvas.drawRect(left, top, left + width, top + width, paint)

        paint.color = rectColor

        val rate = identifyProgress.div(100f)
        val p = Path()
        p.moveTo(left, top)

        when (rate.toDouble()) {
            in 0.0..0.25 -> p.lineTo(left + 4 * width * rate, top)
            in 0.25..0.5 -> {
                p.lineTo(left + width, top)
                p.lineTo(left + width, top + 4 * width * (rate - 0.25f))
            }
            in 0.5..0.75 -> {
                p.lineTo(left + width, top)
                p.lineTo(left + width, top + width)
                p.lineTo(left + width - 4 * width * (rate - 0.5f), top + width)
            }
            in 0.75..1.0 -> {
                p.lineTo(left + width, top)
                p.lineTo(left + width, top + width)
                p.lineTo(left, top + width)
                p.lineTo(left, top + width - 4 * width * (rate - 0.75f))
            }
        }
        canvas.drawPath(p, paint)
    }

    /**
     * Resets only the drawn value. targetProgress stays, so the next signal animates from 0 toward
     * it.
     */
    fun refresh() {
        identifyProgress = 0
        invalidate()
    }

    /**
     * Cancels the collectors and any running animation. Nothing else here cancels the scope, so
     * owners call this when the view is discarded. setIdentifyProgress calls made after this have
     * no effect.
     */
    fun release() {
        coroutineScope.cancel()
    }

    /**
     * One long-running collector. Each signal cancels the previous animator and starts a new one
     * from the current identifyProgress toward the latest targetProgress, so rapid updates never
     * run two animations at once.
     */
    private fun progressAnimation() {
        coroutineScope.launch {
            var progressAnimator: Job? = null
            val activity = ContextUtils.getActivity(context)
            identifyNoticeToast.collect {
                progressAnimator?.cancel()
                progressAnimator = coroutineScope.launch {
                    val target = targetProgress
                    if (target == identifyProgress) return@launch
                    val range = abs(identifyProgress - target)
                    val perPoint =
                        if (target - identifyProgress > 0) perFrameProgress else -perFrameProgress
                    // frames is range / 2 rounded up, and the interval spreads the run over about
                    // one second, capped at maxIntervalTime. Example, 0 to 45: range 45 gives 23
                    // frames of 1000/23 = 43 ms; 22 steps of 2 reach 44, and the last frame sets
                    // 45.
                    val frames = if (range % perFrameProgress == 0) {
                        range / perFrameProgress
                    } else {
                        (range / perFrameProgress) + 1
                    }
                    val intervalProgress = 1000 / frames
                    val interval = when {
                        intervalProgress > maxIntervalTime -> maxIntervalTime
                        else -> 1000 / frames
                    }
                    for (i in 1..frames) {
                        identifyProgress = if (i < frames) identifyProgress + perPoint else target
                        // The animator runs on Default, so redraws are posted to the UI thread.
                        // Without an Activity context, nothing is invalidated here.
                        activity?.runOnUiThread {
                            invalidate()
                        }
                        delay(interval.toLong())
                    }
                }
            }
        }
    }
}
