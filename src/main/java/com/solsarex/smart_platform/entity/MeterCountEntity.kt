/*
 * Holds three meter reading counts, each kept as a string.
 */
package com.solsarex.smart_platform.entity

data class MeterCountEntity(

    var notReadThisMonth: String,//本月应抄
    var readThisMonth: String,//本月已抄
    var totalCount: String //表计总数
)
