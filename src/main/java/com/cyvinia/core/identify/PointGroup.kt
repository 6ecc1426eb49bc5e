package com.cyvinia.core.identify

import com.cyvinia.core.common.model.decode.Pt

/**
 * 点位分组信息。
 *
 * @param size 分组内点位数量
 * @param pts 原始点位列表
 * @param center 分组中心点
 */
data class PointGroup(
    val size: Int,
    val pts: List<Pt>,
    val center: Pt,
)
