/*
 * Declares three analysis phases, registered in the order Before, onResult, After, so transforms
 * on any subject can be attached to and run for each phase.
 */
package com.cyvinia.scan.manager.plugin.interceptor

import com.cyvinia.annotations.InternalCyviniaAPI

/**
 * 扫码检测接口
 * @symbol AnalyzeInterceptor
 */
@InternalCyviniaAPI
open class AnalyzeInterceptor : Interceptor<Any>(Before, onResult, After) {
    companion object Phases {
        @JvmField
        val Before = InterceptorPhase("Before")
        @JvmField
        val After = InterceptorPhase("After")
        @JvmField
        val onResult = InterceptorPhase("onResult")
    }
}
