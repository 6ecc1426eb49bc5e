/*
 * Enum of four authenticity rules, each tied to the integer the server sends.
 */
package com.cyvinia.core.common.model.network

/**
 * How a code's authenticity is decided; value is the number the identify server sends as "model".
 */
enum class IdentifyGroupModel(val value: Int) {
    NORMAL(0),
    IGNORE(1),
    ALWAYS_TRUE(2),
    ALWAYS_FALSE(3)
}
