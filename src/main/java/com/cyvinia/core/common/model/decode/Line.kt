package com.cyvinia.core.common.model.decode

/**
 * A segment between two points; Utils measures its length.
 */
data class Line(val start: Pt, val end: Pt)
