/*
 * Ticks a shared millisecond counter down by 1000 each second and pushes every new value to the
 * countdown text on the main thread.
 */
package com.cyvinia.scan.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 倒计时监听
 */
suspend fun runAlertCountdown(count: Ref.LongRef, view :BaseCyviniaScanView){
    while (count.element > 0){
        delay(1000)
        count.element-=1000
        withContext(Dispatchers.Main){
            view.scanInfoCavText?.updateCountdown(count)
        }
    }
}
