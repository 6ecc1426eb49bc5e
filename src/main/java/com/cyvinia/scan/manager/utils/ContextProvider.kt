/*
 * Supplies an application Context to code that has none, plus helpers that resolve string
 * resources and read the device IMEI through it.
 */
package com.cyvinia.scan.manager.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.CyviniaManager

/**
 * The application context; until someone sets it, the running application's.
 */
var globalContext: Context? = null
    get() = field ?: currentApplication()?.also { field = it }

/**
 * Reflective call into the framework's ActivityThread. Any failure yields null, so the
 * globalContext getter caches nothing and tries again on its next read.
 */
private fun currentApplication(): Context? = runCatching {
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
}.getOrNull()

fun Int.str(context: Context? = null): String = (context ?: globalContext)?.getString(this) ?: ""

internal fun str(resId: Int): String = resId.str()

@InternalCyviniaAPI
fun CyviniaManager.imei(): String? {
    // API 26 and up read imei, older versions deviceId. Any exception, such as a
    // SecurityException, returns null.
    return try {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (globalContext?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.imei
        } else {
            (globalContext?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
        })
    }catch (e: Exception){
        null
    }
}

