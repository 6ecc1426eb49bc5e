/*
 * Restarts the camera only when the emitted orientation differs from the stored one and then
 * stores it, so repeated equal values cause no restart.
 */
package com.cyvinia.scan.ui

import kotlinx.coroutines.flow.FlowCollector

class OrientationCollector(private val view: BaseCyviniaScanView) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (view.currentOrientation != value) {
            view.cyviniaCameraScan.restartCamera()
            view.currentOrientation = value
        }
    }
}
