/*
 * Shows a shared countdown on the dialog button and dismisses the dialog once the count is zero or
 * below; for example, 2500 shows as the continue-scan text followed by 2.5S.
 */
package com.cyvinia.scan.ui

import com.cyvinia.scan.manager.utils.LocalStr
import kotlin.jvm.internal.Ref

class CountdownTextUpdater(private val count: Ref.LongRef, private val view: BaseCyviniaScanView) {
    fun update() {
        if (count.element <= 0) {
            view.tcpDialog.dismiss()
        } else {
            view.tcpDialog.setBtnText(LocalStr.d_continue_scan + (count.element / 1000.0) + "S")
        }
    }
}
