/*
 * Immutable holder of four Float bounds; constructing it does not check their order.
 */
package com.cyvinia.core.common.model.network

data class ParamArea(
    val fakeMin: Float,
    val realMin: Float,
    val realMax: Float,
    val fakeMax: Float
)
