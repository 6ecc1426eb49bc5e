package com.cyvinia.scan.manager.plugin.interceptor

import com.cyvinia.annotations.InternalCyviniaAPI

/**
 * 拦截器异常
 * @symbol InvalidPhaseException
 *
 */
@InternalCyviniaAPI
open class InvalidPhaseException(message: String) : Throwable(message)
