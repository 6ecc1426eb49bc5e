/*
 * A reusable config block that sets the weco scale sequence to the float array it holds.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.core.decode.config.DecoderConfig

internal class WecoConfigBlock(private val fs: FloatArray) : (DecoderConfig) -> Unit {
    override fun invoke(config: DecoderConfig) {
        config.weco {
            scaleSequence = fs
        }
    }
}
