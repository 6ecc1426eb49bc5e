package com.cyvinia.scan.manager.plugin.interceptor

import com.cyvinia.annotations.InternalCyviniaAPI

/**
 * 拦截器阶段内容
 * @symbol PhaseContent
 *
 */
@InternalCyviniaAPI
class PhaseContent<TSubject : Any>(
    val phase: InterceptorPhase
) {
    /**
     * Interceptors run in the order they were added.
     */
    private val interceptors = mutableListOf<TSubject.() -> TSubject>()

    /**
     * 添加切面操作。
     *
     * @symbol addInterceptor
     * @param interceptor 自定义切面操作。
     * @return void。
     *
     */
    fun addInterceptor(interceptor: TSubject.() -> TSubject) {
        interceptors.add(interceptor)
    }

    /**
     * 切换执行切面操作。
     *
     * @symbol execute
     * @param subject 控制实体。
     * @return TSubject
     *
     */
    fun execute(subject: TSubject): TSubject {
        // Each interceptor receives the previous result. For example, a→b followed by b→c turns a
        // into c. With none, the original subject is returned.
        var result = subject
        interceptors.forEach {
            result = result.it()
        }
        return result
    }

    /**
     * 释放资源。
     *
     * @symbol release
     * @return void。
     *
     */
    fun release() {
        // The container can still be used after this; new interceptors can be added again.
        interceptors.clear()
    }
}
