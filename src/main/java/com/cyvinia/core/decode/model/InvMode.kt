package com.cyvinia.core.decode.model

import com.cyvinia.annotations.InternalCyviniaAPI

/**
 * 黑白码内部的反色模式.只对a类码有效.
 */
enum class InvMode {
    /**
     * 自动模式, 核心内部会自动对识别到的码进行默认颜色模式下的识别和反色模式下的识别
     */
    AUTO,

    /**
     * 亮色模式, 黑色码在白背景上
     */
    LIGHT,

    /**
     * 暗色模式, 白色码在黑背景上
     */
    DARK,

    /**
     * 配合预识别模型使用, 当预识别出的模型中没有 [InvMode] 字段时, 就表示此模式.
     */
    @InternalCyviniaAPI
    UNSPECIFIED
}
