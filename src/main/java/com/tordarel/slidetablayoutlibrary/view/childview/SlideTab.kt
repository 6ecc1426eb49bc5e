/*
 * A LinearLayout that inflates a tab layout and fills it from a SlideTabInfo. It shows either a
 * background, from an image URL or a color, with a title, or a static or GIF image in a round or
 * rounded view. init must run first, because it binds the lateinit views and stores arrowUrl.
 * showArrow and hideArrow switch between the GIF and static arrow views, and setHalfAlpha and
 * resetHalfAlpha dim and restore some of the image views. Each loader catches and discards its
 * exceptions, so a failure leaves the tab only partly drawn.
 */
package com.tordarel.slidetablayoutlibrary.view.childview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.model.viewmodel.SlideTabInfo
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager
import com.tordarel.slidetablayoutlibrary.view.toolsview.RoundImageView

import java.util.Locale

import pl.droidsonroids.gif.GifImageView

open class SlideTab : LinearLayout {
    private var viewGroup: View? = null
    lateinit var imageView: RoundImageView
    lateinit var gifImageView: GifImageView
    lateinit var circleImg: RoundImageView
    /**
     * Looked up without !!, so when the layout lacks this id the corner setup is skipped; the http
     * path in loadBackground then throws and the exception is swallowed.
     */
    private var bgImg: RoundImageView? = null //背景图
    var gifArrow: GifImageView? = null
    var imgArrow: ImageView? = null
    lateinit var textView: TextView
    open var cornerVisible = false
    /**
     * Filled by init from slideTabInfo.arrow; left empty, it makes showArrow fall back to the
     * bundled left_arrow drawable.
     */
    var arrowUrl = ""//箭头

    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    open fun init(slideTabInfo: SlideTabInfo) {
        try {
            // Inflating with this as root attaches the layout to the tab, so a second init call
            // would add a second copy of the children.
            viewGroup = LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_tab, this)
            // A missing id makes !! throw, and the outer catch then leaves every later lateinit
            // field unset.
            imageView = viewGroup?.findViewById<RoundImageView>(R.id.img)!!
            gifImageView = viewGroup?.findViewById<GifImageView>(R.id.gif)!!
            circleImg = viewGroup?.findViewById<RoundImageView>(R.id.circle_img)!!
            gifArrow = viewGroup?.findViewById<GifImageView>(R.id.gif_arrow)!!
            imgArrow = viewGroup?.findViewById<ImageView>(R.id.img_arrow)!!
            textView = viewGroup?.findViewById<TextView>(R.id.content)!!
            bgImg = viewGroup?.findViewById(R.id.bgImg)
            arrowUrl = if (TextUtils.isEmpty(slideTabInfo.arrow)) "" else slideTabInfo.arrow!!

            // The tab width comes from the shared manager singleton; a width of 120 gives a radius
            // of 60 for the first and third radius arguments and 0 for the others.
            val cornerWidth = SlideTabLayoutManager.getInstance().getTabWidth()
            //背景圆角
            bgImg?.apply {
                setRadiusAndBorder(
                    cornerWidth * 0.5f,
                    0.toFloat(),
                    cornerWidth * 0.5f,
                    0.toFloat(),
                    0.toFloat(),
                    0
                )
            }

            //有背景就不走头像逻辑
            if (!TextUtils.isEmpty(slideTabInfo.bgImg) ||
                !TextUtils.isEmpty(slideTabInfo.bgColor)
            ) {
                // This branch never loads slideTabInfo.images, even when they are present.
                loadBackground(slideTabInfo.bgImg, slideTabInfo.bgColor)
                var title = ""
                if (!TextUtils.isEmpty(slideTabInfo.title)) {
                    title = slideTabInfo.title!!
                    // Titles longer than four characters break after the fourth, so "ABCDEFG"
                    // becomes "ABCD\nEFG"; four or fewer stay on one line.
                    if (title.length > 4) {
                        val s1 = title.substring(0, 4) //先截取出的字符个数为4
                        val s2 = title.substring(4)//剩余字符
                        title = "$s1\n$s2"
                    }
                }
                textView.text = title
                // A malformed titleColor makes parseColor throw, and the outer catch leaves the
                // default text color.
                if (TextUtils.isEmpty(slideTabInfo.titleColor)) {
                    textView.setTextColor(Color.WHITE)
                } else {
                    textView.setTextColor(Color.parseColor(slideTabInfo.titleColor))
                }
            } else {
                // Only the first image is used, and a blank first entry is passed on as "".
                if (null != slideTabInfo.images && slideTabInfo.images!!.isNotEmpty()) {
                    loadImage(
                        slideTabInfo.isCircle, if (TextUtils.isEmpty(
                                slideTabInfo.images?.get(0)
                            )
                        ) "" else slideTabInfo.images?.get(0)!!
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 加载背景
     */
    private fun loadBackground(bgRes: String?, bgColor: String?) {
        try {
            bgImg?.visibility = VISIBLE
            // Only values starting with "http" load as images; any other non-empty bgRes falls
            // through to the color drawable.
            if (!TextUtils.isEmpty(bgRes) && bgRes!!.startsWith("http")) {
                Glide.with(context).load(bgRes).into(bgImg!!)
            } else {
                var gradientDrawable = GradientDrawable()
                gradientDrawable.shape = GradientDrawable.RECTANGLE
                // An empty color or one without a leading "#" gives light gray, so a name such as
                // "red" also ends up light gray.
                when {
                    TextUtils.isEmpty(bgColor) -> {
                        gradientDrawable.setColor(Color.LTGRAY) //不填默认
                    }
                    bgColor!!.startsWith("#") -> {
                        gradientDrawable.setColor(Color.parseColor(bgColor!!))
                    }
                    else -> {
                        gradientDrawable.setColor(Color.LTGRAY) //默认
                    }
                }
                bgImg?.setImageDrawable(gradientDrawable)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * 加载图片
     */
    private fun loadImage(isCircle: Boolean, url: String) {
        try {
            // This check is case-sensitive and needs ".gif" at the very end, so "x.GIF" or
            // "x.gif?v=1" takes the static path, unlike in showArrow.
            if (url.endsWith(".gif")) {
                loadGifImage(isCircle, url)
            } else {
                // Exactly one of the three image views is left visible.
                if (isCircle) {
                    imageView.visibility = View.GONE
                    gifImageView.visibility = View.GONE
                    circleImg.visibility = View.VISIBLE
                    Glide.with(context).load(url).into(circleImg)
                } else {
                    imageView.visibility = View.VISIBLE
                    gifImageView.visibility = View.GONE
                    circleImg.visibility = View.GONE
                    Glide.with(context).load(url).into(imageView)
                }
            }
        } catch (e: Exception) {

        }
    }

    private fun loadGifImage(isCircle: Boolean, url: String?) {
        try {
            imageView.visibility = View.GONE
            gifImageView.visibility = View.VISIBLE
            circleImg.visibility = View.GONE
            if (isCircle) {
                Glide.with(context).asGif().load(url)
                    .transform(CircleCrop())
                    .into(gifImageView)
            } else {
                // Non-circle GIFs get rounded corners, while static non-circle images get no
                // transform.
                Glide.with(context).asGif().load(url)
                    .transform(RoundedCorners(25))
                    .into(gifImageView)
            }
        } catch (e: Exception) {

        }
    }

    open fun showArrow() {
        try {
            if (!TextUtils.isEmpty(arrowUrl)) {
                // Lowercasing and contains mean that "a.GIF?v=1" is treated as a GIF here.
                if (arrowUrl.lowercase(Locale.getDefault()).contains(".gif")) {
                    Glide.with(context).asGif().load(arrowUrl).into(gifArrow!!)
                    gifArrow?.visibility = VISIBLE
                    imgArrow?.visibility = GONE
                } else {
                    Glide.with(context).load(arrowUrl).into(imgArrow!!)
                    imgArrow?.visibility = VISIBLE
                    gifArrow?.visibility = GONE
                }
            } else {
                // With no arrow URL, the bundled drawable is shown in the GIF view and the static
                // arrow is hidden.
                gifArrow?.setImageResource(R.drawable.left_arrow)
                gifArrow?.visibility = VISIBLE
                imgArrow?.visibility = GONE
            }
        } catch (e: Exception) {

        }
    }

    open fun hideArrow() {
        // The ?. calls make this do nothing when init never bound the arrows.
        gifArrow?.visibility = GONE
        imgArrow?.visibility = GONE
    }

    /**
     * 设置半透明
     */
    open fun setHalfAlpha() {
        try {
            // Only imageView, gifArrow and gifImageView are dimmed; circleImg, imgArrow, bgImg and
            // textView keep full opacity. If init never bound imageView, the exception stops the
            // two later views from being dimmed.
            imageView.alpha = 0.5f
            gifArrow?.alpha = 0.5f
            gifImageView.alpha = 0.5f
        } catch (e: Exception) {

        }
    }

    /**
     * 重置半透明
     */
    open fun resetHalfAlpha() {
        try {
            // Restores the same three views that setHalfAlpha dims.
            imageView.alpha = 1.0f
            gifArrow?.alpha = 1.0f
            gifImageView.alpha = 1.0f
        } catch (e: Exception) {

        }
    }

}
