package com.solsarex.smart_platform.entity

import java.io.Serializable

/**
 * 点检列表
 */
data class WisInspectionPointEntity(
    val id: String,
    val pointName: String,
    val pointNumber: String,
    val regionId: String,
    val regionName: String,
    val remark: String,
    val state: String,
    val typeId: String,
    val typeName: String
):Serializable
