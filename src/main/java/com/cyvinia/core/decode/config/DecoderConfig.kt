/*
 * Holds the decoder's settings as a DSL-scoped object, with nested DebugImage and WecoConfig
 * blocks configured through lambda-receiver functions. FrameDecoder reads decodeVersions,
 * detailsEnable and the weco threshold on every decode call, so changes apply to the next frame.
 * WecoConfig also publishes its scale sequence as a StateFlow for observers.
 */
package com.cyvinia.core.decode.config

import android.graphics.Matrix
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.core.common.model.decode.CodeVersion
import com.cyvinia.core.decode.BuildConfig
import com.cyvinia.core.decode.internal.CyviniaDslScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DecoderConfig : CyviniaDslScope {
    var matrix: Matrix? = null

    val debugImage = DebugImage()

    /**
     * [debugEnable]
     * If true, enables extra debug logging while decoding.
     */
    var debugEnable: Boolean = false

    @InternalCyviniaAPI
    var detailsEnable = false

    @InternalCyviniaAPI
    val weco = WecoConfig()

    internal var decodeVersions: Set<CodeVersion> = setOf(CodeVersion.V1)

    fun setDecodeVersions(
        vararg versions: CodeVersion
    ) {
        // Duplicates collapse, and the set keeps the given order, which is the order decodeMats
        // tries versions. An empty call leaves no version to try, so decoding returns null.
        // Listing V0 or V2 makes the native calls throw.
        decodeVersions = versions.toSet()
    }

    fun debugImage(config: DebugImage.() -> Unit) {
        debugImage.config()
    }

    @InternalCyviniaAPI
    fun weco(config: WecoConfig.() -> Unit) = weco.config()

    companion object {
        const val TAG = "CyviniaDecoder"

        const val UNAUTHORIZED_CODE = "******"
    }

    class DebugImage : CyviniaDslScope {
        var gray: Boolean = false
    }

    class WecoConfig : CyviniaDslScope {
        /**
         * [th]
         * Threshold passed to the native decoder.
         */
        var th: Byte = 0

        var summaryEnable = false

        /**
         * [maxDarkFrameCount]
         * Number of light frames decoded before each dark frame in AUTO mode.
         */
        var maxDarkFrameCount = 6

        /***
         * [scaleSequence]
         * Can have up to ten items; changes are published to [scaleSequenceFlow].
         */
        var scaleSequence: FloatArray = defaultScaleSequence
            set(value) {
                // A longer array throws IllegalStateException before either the flow or the field
                // changes.
                check(value.size <= 10) { "ScaleSequence size must be <= 10." }
                // StateFlow compares arrays by identity. A new array with the same contents still
                // emits, but mutating the current array in place emits nothing.
                mutableScaleSequence.value = value
                field = value
            }
        private val mutableScaleSequence: MutableStateFlow<FloatArray?> =
            MutableStateFlow(defaultScaleSequence)
        val scaleSequenceFlow = mutableScaleSequence.asStateFlow()

        @InternalCyviniaAPI
        internal val detectMode: Boolean = BuildConfig.DETECT_MODE

        companion object {
            val defaultScaleSequence = floatArrayOf(1f, 1.5f)
        }
    }
}
