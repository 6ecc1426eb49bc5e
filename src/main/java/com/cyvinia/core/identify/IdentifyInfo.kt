package com.cyvinia.core.identify

/**
 * @property a IND参数
 */
data class IdentifyInfo(
    val a: IndicatorAParam?,
    val b: Map<String, String>?
)
