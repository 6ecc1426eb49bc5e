/*
 * Flags whether the device lists any 64-bit ABI, read once at first use.
 */
package com.cyvinia.core.decode.internal

import android.os.Build

object AbiSupport {
    val isSupported64Bit: Boolean = Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
}
