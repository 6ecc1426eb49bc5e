/*
 * Identifies the running device by Build.MODEL and decides which models use an ordinary camera.
 */
package com.cyvinia.scan.manager.utils

import android.os.Build
import com.cyvinia.annotations.InternalCyviniaAPI

internal object DeviceUtils {

    /**
     * Exact, case-sensitive match against each entry's model, taken in declaration order.
     */
    fun getDeviceType() =
        Device.values().firstOrNull { Build.MODEL == it.model } ?: Device.NORMAL

    @InternalCyviniaAPI
    fun ordinaryCamera(): Boolean = when (getDeviceType()) {
        Device.iData70Series,
        Device.iDataQCCS8,
        Device.iDataK3S,
        Device.CT48,
        Device.iDataT1Pro,
        Device.iDataAM3315,
        -> true

        else -> false
    }
}
