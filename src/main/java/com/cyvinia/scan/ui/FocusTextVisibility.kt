/*
 * Shows the focus hint text while the camera reports no focus, hides it once focus is reported,
 * and then redraws the view.
 */
package com.cyvinia.scan.ui

import android.view.View

internal class FocusTextVisibility (private val view :BaseCyviniaScanView) : (Boolean) -> Unit {
    override fun invoke(focuse: Boolean) {
        if (!focuse){
            view.scanInfoFocusText?.visibility = View.VISIBLE
        }else{
            view.scanInfoFocusText?.visibility = View.GONE
        }
        view.invalidate()
    }
}
