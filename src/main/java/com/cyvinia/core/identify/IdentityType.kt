package com.cyvinia.core.identify

/**
 * Besides REAL and FAKE, values report image conditions such as blur or distance.
 */
enum class IdentityType {
    /**
     * 真码
     */
    REAL,

    /**
     * 假码
     */
    FAKE,

    /**
     * 未知
     */
    UNKNOWN,

    /**
     * 图片模糊
     */
    IMAGE_BLURRY,

    /**
     * 太近
     */
    TOO_CLOSE,

    /**
     * 太远
     */
    TOO_FAR,

    /**
     * 太清楚了
     */
    TOO_CLEAR
}
