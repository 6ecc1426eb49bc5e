/*
 * Sorts integer codes into three categories, each entry storing the lower bound of its band.
 */
package com.cyvinia.decryptor.authfile.core

enum class CodeType(val code: Int) {
    UNKNOWN(0),
    CYVINIA(10),
    ANTI_FAKE(20);

    companion object {
        /**
         * Bands: 0–9 UNKNOWN, 10–19 CYVINIA, 20 and up ANTI_FAKE; negatives UNKNOWN.
         */
        fun fromCode(code: Int): CodeType = when {
            // Bounds come from the entries' own codes, so changing one shifts the bands; e.g. 15
            // lies in 10 until 20, giving CYVINIA.
            code in UNKNOWN.code until CYVINIA.code -> UNKNOWN
            code in CYVINIA.code until ANTI_FAKE.code -> CYVINIA
            code >= ANTI_FAKE.code -> ANTI_FAKE
            else -> UNKNOWN
        }
    }
}
