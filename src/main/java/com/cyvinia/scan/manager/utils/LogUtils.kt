/*
 * Thin wrappers over android.util.Log that take the message as a lambda. Info, warning and error
 * calls always run the lambda and log, while log and logD run it only when BuildConfig.DEBUG is
 * true.
 */
package com.cyvinia.scan.manager.utils

import android.util.Log
import com.cyvinia.scan.manager.BuildConfig

internal const val CYVINIA_SCAN_TAG = "CyviniaScan"

internal fun logI(tag: String = CYVINIA_SCAN_TAG, supplier: () -> String) =
    Log.i(tag, supplier.invoke())

internal fun logW(tag: String = CYVINIA_SCAN_TAG, supplier: () -> String) =
    Log.w(tag, supplier.invoke())

internal fun logE(tag: String = CYVINIA_SCAN_TAG, supplier: () -> String) =
    Log.e(tag, supplier.invoke())

/**
 * Use this overload to attach a stack trace; the tag must be named, or use the overload below for
 * the default tag.
 */
internal fun logE(tag: String = CYVINIA_SCAN_TAG, t: Throwable, supplier: () -> String) =
    Log.e(tag, supplier.invoke(), t)

internal fun logE(t: Throwable, supplier: () -> String) =
    Log.e(CYVINIA_SCAN_TAG, supplier.invoke(), t)

/**
 * Evaluates to Log.d's Int in debug builds and to null otherwise, so the result type is Int?.
 */
internal fun log(supplier: () -> String) =
    if (BuildConfig.DEBUG) Log.d(CYVINIA_SCAN_TAG, supplier.invoke()) else null

internal fun logD(tag: String = CYVINIA_SCAN_TAG, supplier: () -> String) =
    if (BuildConfig.DEBUG) Log.d(tag, supplier.invoke()) else null
