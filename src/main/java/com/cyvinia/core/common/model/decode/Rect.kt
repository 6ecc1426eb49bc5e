/*
 * A rectangle spanned by two mutable corner points, start and end.
 */
package com.cyvinia.core.common.model.decode

data class Rect(var start: Pt, var end: Pt)
