/*
 * Sends each scan result to the view's TCP output, then returns the Boolean given back by the
 * configured onResult callback.
 */
package com.cyvinia.scan.ui

import com.cyvinia.scan.model.ScanResult

internal class ScanResultHandler (private val view :BaseCyviniaScanView) {
    fun handle(result: ScanResult) : Boolean{
        view.tcpOutput(result)
        return view.config.onResult.invoke(result)
    }
}
