/*
 * Enumerates three code versions, V0 through V2, with no attached data.
 */
package com.cyvinia.core.common.model.decode

// 定义枚举类来表示V0/V1/V2版本类型
enum class CodeVersion {
    V0, V1, V2
}
