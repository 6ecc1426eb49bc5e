/*
 * Forwards user-profile updates to the SensorsData analytics SDK's shared instance; callers reach
 * one shared SensorUtils through the companion's instance getter.
 */
package com.tordarel.slidetablayoutlibrary.utils

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

class SensorUtils {

    fun profileSetOnce(jsonObject: JSONObject) {
        SensorsDataAPI.sharedInstance().profileSetOnce(jsonObject)
    }

    fun profileIncrement(map: Map<String, Number>) {
        SensorsDataAPI.sharedInstance().profileIncrement(map)
    }

    object InstanceHelper {
        val sSingle: SensorUtils = SensorUtils()
    }

    companion object {
        /**
         * Each call returns the same object, built when InstanceHelper is first accessed.
         */
        val instance get() =  InstanceHelper.sSingle

    }
}
