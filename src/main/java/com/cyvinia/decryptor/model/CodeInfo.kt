/*
 * Carries a code with four float values, a locked flag that defaults to true, raw bytes, extra
 * string fields and a sub-code.
 */
package com.cyvinia.decryptor.model

data class CodeInfo(
    val code: String,
    val u: Float = 0f,
    val s: Float = 0f,
    val d: Float = 0f,
    val c: Float = 0f,
    val locked: Boolean = true,
    val rawData: ByteArray = ByteArray(0),
    val ext: Map<String, String> = emptyMap(),
    val subCode: String = ""
) {

    /**
     * Returns only the class description, so field values and raw bytes never appear in logs or
     * string output.
     */
    override fun toString(): String = javaClass.toString()

    // rawData is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other has a null class and fails here, so the cast below cannot throw.
        if (javaClass != other?.javaClass) return false

        other as CodeInfo

        if (code != other.code) return false
        if (u != other.u) return false
        if (s != other.s) return false
        if (d != other.d) return false
        if (c != other.c) return false
        if (locked != other.locked) return false
        if (!rawData.contentEquals(other.rawData)) return false
        if (ext != other.ext) return false
        if (subCode != other.subCode) return false

        return true
    }

    /**
     * Mixes every field in the same order as equals with the multiply-by-31 scheme;
     * contentHashCode makes equal byte contents hash alike.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + u.hashCode()
        result = 31 * result + s.hashCode()
        result = 31 * result + d.hashCode()
        result = 31 * result + c.hashCode()
        result = 31 * result + locked.hashCode()
        result = 31 * result + rawData.contentHashCode()
        result = 31 * result + ext.hashCode()
        result = 31 * result + subCode.hashCode()
        return result
    }
}
