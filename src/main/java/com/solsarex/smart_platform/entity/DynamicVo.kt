/*
 * Immutable serializable record of five string fields, compared by value.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

data class DynamicVo(
    val createTime: String,
    val kword: String,
    val msg: String,
    val note: String,
    val operatorMsg: String
) : Serializable
