package com.cyvinia.scan.ui.common

/**
 * A point on the finder's canvas, in pixels.
 */
internal data class Offset(val x: Float, val y: Float)
