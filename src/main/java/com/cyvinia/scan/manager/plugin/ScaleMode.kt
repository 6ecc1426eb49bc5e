/*
 * Defines the fixed set of scale modes, each named by a localized string, plus a lazily built list
 * of every mode.
 */
package com.cyvinia.scan.manager.plugin

import com.cyvinia.scan.manager.utils.LocalStr

sealed class ScaleMode(val name: String) {
    data object Normal : ScaleMode(LocalStr.p_scale_mode_normal)
    data object Big : ScaleMode(LocalStr.p_scale_mode_big)
    data object Small : ScaleMode(LocalStr.p_scale_mode_small)
    data object Micro : ScaleMode(LocalStr.p_scale_mode_micro)
    data object Mix : ScaleMode(LocalStr.p_scale_mode_mix)
    /**
     * Generated equality compares the array by reference, so two Custom values are equal only when
     * they share one array.
     */
    data class Custom(val scaleSequence: FloatArray) : ScaleMode(LocalStr.p_scale_mode_custom)

    companion object {
        /**
         * Built once on first access, with Custom holding an empty sequence.
         */
        val modes by lazy {
            listOf(
                Normal,
                Big,
                Small,
                Micro,
                Mix,
                Custom(floatArrayOf())
            )
        }
    }
}
