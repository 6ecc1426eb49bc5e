/*
 * Named marker object for interceptor phases; toString shows it as Phase('name').
 */
package com.cyvinia.scan.manager.plugin.interceptor

import com.cyvinia.annotations.InternalCyviniaAPI

/**
 * 拦截器阶段. Interceptors find a phase by identity, not by name.
 */
@InternalCyviniaAPI
class InterceptorPhase(val name: String) {
    override fun toString() = "Phase('$name')"
}
