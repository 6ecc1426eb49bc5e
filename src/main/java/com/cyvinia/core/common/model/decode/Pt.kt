/*
 * Takes y before x; getImageRGBInfo truncates both to pixel indices.
 */
package com.cyvinia.core.common.model.decode

data class Pt(var y: Float, var x: Float)
