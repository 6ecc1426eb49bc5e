/*
 * Holds one result. The extra fields are set only by the secondary constructors and are read-only
 * outside the class.
 */
package com.cyvinia.scan.model

import android.graphics.Bitmap

/**
 * One scan result: the text shown for the code, with what the analyzer that produced it adds.
 * A decode gives the time it took, the licence's extension fields and the raw code data; an
 * identify gives whether the code was judged fake.
 */
class ScanResult(val text: String, val image: Bitmap? = null) {
    var duration: Long = 0L
        private set
    var ext: Map<String, String> = emptyMap()
        private set
    var rawData: ByteArray? = null
        private set
    /** true for a fake code, false for a real one, null when not identified. */
    var isFake: Boolean? = null
        private set

    /**
     * Decoder path: sets duration, ext and rawData; isFake stays null.
     */
    constructor(
        result: String,
        image: Bitmap?,
        duration: Long = 0L,
        ext: Map<String, String> = emptyMap(),
        rawData: ByteArray? = null,
    ) : this(result, image) {
        this.duration = duration
        this.ext = ext
        this.rawData = rawData
    }

    /**
     * Identify path: security becomes isFake, while image and rawData stay null.
     */
    constructor(code: String, security: Boolean?, decodingTime: Long, ext: Map<String, String>) : this(code) {
        this.isFake = security
        this.duration = decodingTime
        this.ext = ext
    }

    /**
     * image, ext and rawData are left out of the text.
     */
    override fun toString() = "ScanResult(text=$text, duration=$duration, isFake=$isFake)"
}
