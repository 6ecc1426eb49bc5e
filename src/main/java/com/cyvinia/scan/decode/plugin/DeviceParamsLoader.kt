/*
 * Fetches device parameters and discards the result. A failure is logged instead of thrown, so
 * callers never see it.
 */
package com.cyvinia.scan.decode.plugin

import android.util.Log

import com.cyvinia.scan.manager.utils.DeviceParamsHelper

internal object DeviceParamsLoader {
    suspend fun load() {
        runCatching {
            DeviceParamsHelper.getDeviceParam()
        }.onFailure {
            Log.e("CyviniaScan", "get device params failed")
        }
    }
}
