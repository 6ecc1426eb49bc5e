package com.cyvinia.scan.manager.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.CyviniaManager

var globalContext: Context? = null

fun Int.str(context: Context? = null): String = (context ?: globalContext)?.getString(this) ?: ""

@InternalCyviniaAPI
fun CyviniaManager.imei(): String? {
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
