/*
 * Feeds a RecyclerView with banner images taken from a SlideTabInfo. The constructor copies the
 * tab's url and image list, onCreateViewHolder inflates one layout per row, and onBindViewHolder
 * passes each image address to loadImage. loadImage chooses between the two image views in each
 * holder by file extension and lets Glide fill the chosen one. Every row click is forwarded to the
 * WebCallBack as the string "Banner", gated by SlideTabLayoutManager.
 */
package com.tordarel.slidetablayoutlibrary.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.tordarel.slidetablayoutlibrary.R
import com.tordarel.slidetablayoutlibrary.model.viewmodel.SlideTabInfo
import com.tordarel.slidetablayoutlibrary.utils.SlideTabLayoutManager
import com.tordarel.slidetablayoutlibrary.view.childview.SlideWebView
import com.tordarel.slidetablayoutlibrary.view.toolsview.RoundImageView

import pl.droidsonroids.gif.GifImageView

class SlideBannerAdapter(context: Context, slideTabInfo: SlideTabInfo, callback: SlideWebView.WebCallBack): RecyclerView.Adapter<SlideBannerAdapter.BannerViewHolder>() {

    var url = ""
    /**
     * Null when the tab has no images; getItemCount then reports zero rows and onBindViewHolder is
     * never reached.
     */
    var items: List<String>? = null
    var context: Context? = context
    private var callback: SlideWebView.WebCallBack? = callback

    init {
        url = slideTabInfo.url
        items = slideTabInfo.images?.toList()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_slide_holder, parent, false)
        return BannerViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        try {
            // Any failure is caught below and leaves the row unbound, such as a null list, an
            // out-of-range position or a holder whose views were not found.
            val item_url = items!![position]
            val roundImg = holder.roundImg!!
            val gifImg = holder.gifImg!!
            loadImage(item_url, roundImg, gifImg)
            holder.itemView.setOnClickListener {
                // The callback runs only when isRepeatClick(1000) returns true, so the click gate
                // lives entirely in SlideTabLayoutManager.
                if (SlideTabLayoutManager.getInstance().isRepeatClick(1000)) {
                    callback?.callback("Banner")
                }
            }
        }catch (e:Exception){}
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }


    /**
     * Both views are looked up once per holder, and loadImage decides on each bind which of them
     * is visible.
     */
    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var roundImg: RoundImageView? = null
        var gifImg: GifImageView? = null

        init {
            gifImg = itemView.findViewById(R.id.gif);
            roundImg = itemView.findViewById(R.id.circle_img);
        }
    }

    private fun loadImage(url: String, circleImg: RoundImageView, gifImageView: GifImageView) {
        try {
            // The check is case-sensitive: "a/banner.gif" takes the GIF path, while "a/banner.GIF"
            // or "a/banner.png" takes the static path.
            if (url.endsWith(".gif")) {
                loadGifImage(url, circleImg, gifImageView);
            } else {
                // Both visibilities are set on every bind because a recycled holder may still show
                // the other view from its previous item.
                gifImageView.visibility = View.GONE
                circleImg.visibility = View.VISIBLE
                Glide.with(context!!).load(url).into(circleImg);
            }
        } catch (e: Exception) {
        }
    }

    private fun loadGifImage(url: String, circleImg: RoundImageView, gifImageView: GifImageView) {
        try {
            gifImageView.visibility = View.VISIBLE
            circleImg.visibility = View.GONE
            // asGif keeps the animation, and CircleCrop crops every frame to a circle before it
            // reaches the GifImageView.
            Glide.with(context!!)
                    .asGif()
                    .load(url)
                    .apply(
                            RequestOptions.bitmapTransform(CircleCrop())
                    )
                    .into(gifImageView);
        } catch (e: Exception) {
        }
    }

}
