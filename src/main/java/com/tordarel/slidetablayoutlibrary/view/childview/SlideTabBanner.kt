/*
 * Shows an auto-playing banner carousel inside a tab, with an optional arrow indicator over a
 * colored circular backdrop. init must run first: it inflates the layout, sets up the adapter and
 * page transformer, and stores the arrow URL and background color that showArrow reads later.
 * showArrow loads the arrow into either the GIF view or the static image view, depending on the
 * URL. hideArrow hides the backdrop and both arrow views. A click on the tab reports "Banner" to
 * the callback only while the GIF arrow view is visible.
 */
package com.tordarel.slidetablayoutlibrary.view.childview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.model.viewmodel.SlideTabInfo
import com.tordarel.slidetablayoutlibrary.view.adapter.SlideBannerAdapter
import com.tordarel.slidetablayoutlibrary.view.toolsview.RoundImageView
import com.to.aboomy.pager2banner.Banner

import pl.droidsonroids.gif.GifImageView

import java.util.Locale

class SlideTabBanner : SlideTab {
    lateinit var banner: Banner
    var binds: RoundImageView? = null
    var mGifArrow: GifImageView? = null
    private var mImgArrow: ImageView? = null
    var bgColor: String? = ""

    override var cornerVisible = false

    constructor(context: Context) : super(context, null) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    /**
     * Any exception during setup is caught and ignored, so every field assigned after the failing
     * step keeps its default value.
     */
    fun init(slideTabInfo: SlideTabInfo, callback: SlideWebView.WebCallBack) {
        try {
            var view = LayoutInflater.from(context).inflate(R.layout.layout_slide_banner, this)
            mGifArrow = view.findViewById<GifImageView>(R.id.gif_arrow)
            mImgArrow = view.findViewById<ImageView>(R.id.img_arrow)
            banner = view.findViewById(R.id.viewPager_banner)
            binds = view.findViewById(R.id.blinds)

            val adapter = SlideBannerAdapter(context, slideTabInfo, callback)
            // Pages leaving to the left vanish, incoming pages fade in
            banner.addPageTransformer { page, position ->
                if (position < -1 || position > 1) {
                    page.alpha = 0f
                } else if (position >= -1 && position < 0) {
                    page.alpha = 0f
                } else if (position > 0 && position <= 1) {
                    // An incoming page's alpha drops linearly from 1 toward 0.1. For example, at
                    // position 0.5 the alpha is 1 - 0.5 + 0.05 = 0.55, and at position 1 it is
                    // 0.1.
                    page.alpha = (1 - position + 0.1f * position)
                } else {
                    page.alpha = 1f
                }
            }
            // Swiping is disabled, so pages change only through auto-play.
            banner.viewPager2.isUserInputEnabled = false
            banner.adapter = adapter
            banner.autoPlay = true
            // A slideTime of zero or less falls back to 3000 ms, while a value such as 5000 is
            // used as given.
            banner.autoTurningTime = (if (slideTabInfo.slideTime > 0) slideTabInfo.slideTime else 3000).toLong()
            // A null or empty arrow value is stored as "", which makes showArrow fall through to
            // the bundled default drawable.
            arrowUrl = if (TextUtils.isEmpty(slideTabInfo.arrow)) "" else slideTabInfo.arrow!!
            bgColor = slideTabInfo.bgColor
            this@SlideTabBanner.setOnClickListener {
                // The click fires only for GIF URLs and the default drawable, because a
                // static-image arrow leaves the GIF view GONE.
                if (this@SlideTabBanner.mGifArrow?.visibility?.equals(VISIBLE) as Boolean)
                    callback.callback("Banner")
            }

        } catch (_: Exception) {
        }
    }

    override fun showArrow() {
        try {
            binds?.visibility = VISIBLE
            if (!TextUtils.isEmpty(bgColor)) {
                var background = GradientDrawable()
                background.shape = GradientDrawable.OVAL
                // A malformed color string makes parseColor throw; the outer catch then skips all
                // of the arrow loading below.
                background.setColor(Color.parseColor(bgColor))
                binds?.setImageDrawable(background)
            }

            if (!TextUtils.isEmpty(arrowUrl)) {
                // The match ignores case and checks the whole string, so "a.GIF?v=1" is treated as
                // a GIF.
                if (arrowUrl!!.lowercase(Locale.getDefault()).contains(".gif")) {
                    Glide.with(context).asGif().load(arrowUrl).into(mGifArrow!!)
                    mGifArrow?.visibility = VISIBLE
                    mImgArrow?.visibility = GONE

                } else {
                    Glide.with(context).load(arrowUrl).into(mImgArrow!!)
                    mImgArrow?.visibility = VISIBLE
                    mGifArrow?.visibility = GONE
                }
            } else {
                mGifArrow?.setImageResource(R.drawable.left_arrow)
                mGifArrow?.visibility = VISIBLE
                mImgArrow?.visibility = GONE
            }

        } catch (e: Exception) {
        }
    }

    override fun hideArrow() {
        binds?.visibility = GONE
        mGifArrow?.visibility = GONE
        mImgArrow?.visibility = GONE
    }

    // 将箭头透明度设为一半
    override fun setHalfAlpha() {
        // Only the GIF arrow view is changed; a static-image arrow keeps its alpha.
        mGifArrow?.alpha = 0.5f
    }

    // 将箭头透明度设为完全显示
    override fun resetHalfAlpha() {
        mGifArrow?.alpha = 1f
    }

}
