/*
 * Describes a BigInteger range with step, pad width and label.
 */
package com.cyvinia.decryptor.model

import java.math.BigInteger

data class NumberRange(
    val start: BigInteger,
    val end: BigInteger,
    val step: BigInteger,
    val width: Int,
    val label: String) {

    fun formatRange(): String {
        // E.g. start 5, end 120, width 4 gives "0005-0120"; numbers longer than width are not cut.
        return start.toString().padStart(width, '0') +
                "-" +
                end.toString().padStart(width, '0')
    }

    override fun toString(): String = javaClass.toString()
}
