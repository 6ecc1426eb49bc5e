/*
 * Shows short messages as toasts, keeping one shared Toast so that a new message replaces the one
 * on screen. Each show path cancels the current toast before building a new one. The plain and
 * centered variants post that work to the main looper, while showCustomToast inflates its layout
 * and shows it on the calling thread. cancelToast clears the shared reference.
 */
package com.tordarel.slidetablayoutlibrary.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.tordarel.slidetablayoutlibrary.R

object ToastUtils {
    /**
     * Holds only the most recent toast, and each show call overwrites it.
     */
    private var toast: Toast? = null

    fun showToast(context: Context, message: String) {
        // Defaults to a short duration at the bottom of the screen.
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    fun showToast(context: Context, message: String, duration: Int, gravity: Int) {
        // Posting defers creation, so even a call made on the main thread shows its toast only
        // after the current main-thread work finishes.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (toast == null) {
                toast = Toast.makeText(context, message, duration)
            } else {
                toast?.cancel()
                toast = Toast.makeText(context, message, duration)
            }
            toast?.setGravity(gravity, 0, 0)
            toast?.show()
        })
    }

    fun showToastAtCenter(context: Context, message: String) {
        Handler(Looper.getMainLooper()).post(Runnable {
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            } else {
                toast?.cancel()
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            }
            toast?.setGravity(Gravity.CENTER, 0, 0)
            toast?.show()
        })
    }

    fun showCustomToast(context: Context, iconResId: Int, message: String) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.custom_toast_layout, null)

        val icon = layout.findViewById<ImageView>(R.id.iv_icon)
        icon.setImageResource(iconResId)

        val text = layout.findViewById<TextView>(R.id.tv_message)
        text.text = message

        // Unlike the other show methods, this is not posted to the main looper, so it runs
        // immediately on the caller's thread.
        if (toast == null) {
            toast = Toast(context)
        } else {
            toast?.cancel()
            toast = Toast(context)
        }
        toast?.duration = Toast.LENGTH_SHORT
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.view = layout
        toast?.show()
    }

    fun cancelToast() {
        if (toast != null) {
            toast?.cancel()
        }
        // Nulling the field sends the next show call down its null branch.
        toast = null
    }
}
