/*
 * Handles ambient light reports by showing the torch hint text when it is dark, the torch is off,
 * and hasPlugin reports no PDA plugin; in every other case it hides the hint, then redraws the
 * view.
 */
package com.cyvinia.scan.ui

import android.view.View
import com.cyvinia.scan.camera.CyviniaCameraScan
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.hasPlugin

internal class TorchLightVisibility(private val scan: CyviniaCameraScan, private val view :BaseCyviniaScanView) : (Boolean, Float) -> Unit {
    override fun invoke(isDark: Boolean, lightValue: Float) {
        // For example, a dark reading while the torch is already on gives false, so the hint stays
        // hidden.
        val openViewVisible = !scan.isTorchEnabled && isDark && !hasPlugin(CyviniaManager, PDAPlugin.KEY)

        if (openViewVisible){
            view.scanInfoLightText.visibility = View.VISIBLE
        }else{
            view.scanInfoLightText.visibility = View.GONE
        }

        view.invalidate()
    }
}
