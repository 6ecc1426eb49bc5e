/*
 * A vertical list of message rows. setData() clears the layout and inflates one snack_bar_view row
 * per Msg, in list order. Each row gets error or normal colours and an optional action button.
 * Taps on the row and on the button go to the Msg's own callbacks.
 */
package com.cyvinia.scan.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.ui.view.R

class SnackBarView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  init {
    orientation = VERTICAL

  }

  fun setData(msgList: List<Msg>) {
    // Old rows are removed first, so each call replaces the list instead of appending to it, and
    // an empty list leaves the view blank.
    removeAllViews()
    msgList.forEach {
      val item = createItemView(it)
      addView(item)
    }
    invalidate()
  }

  /** 封装创建 item 的方法 */
  @SuppressLint("CutPasteId")
  private fun createItemView(msg: Msg): View {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.snack_bar_view, this, false)
    val container = view.findViewById<LinearLayout>(R.id.ll_container)
    val tipImg = view.findViewById<ImageView>(R.id.tip_image)
    val tvMsg = view.findViewById<TextView>(R.id.message_tv)
    tvMsg.text = msg.msg
    if (msg.error) {
      container.setBackgroundResource(R.drawable.snack_bar_bgc_err)
      tipImg.setColorFilter(ContextCompat.getColor(tipImg.context, R.color.red_400))
      tvMsg.setTextColor(ContextCompat.getColor(tipImg.context, R.color.red_400))
    } else {
      container.setBackgroundResource(R.drawable.snack_bar_bgc)
      tipImg.setColorFilter(ContextCompat.getColor(tipImg.context, R.color.scan_primary))
      tvMsg.setTextColor(ContextCompat.getColor(tipImg.context, R.color.scan_primary))

    }
    val btn = view.findViewById<TextView>(R.id.btn)
    // The button is hidden when the Msg has no btn. Otherwise it shows btn.msg, and a click runs
    // btn.onClick if that is set.
    btn.visibility = if (msg.btn == null) View.GONE else View.VISIBLE
    btn.text = msg.btn?.msg
    btn.setOnClickListener {
      msg.btn?.onClick?.invoke()
    }
    view.setOnClickListener {
      msg.onClick?.invoke()
    }
    return view
  }

}
