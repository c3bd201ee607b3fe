package com.solsarex.smart_platform.entity

/**
 *    @Description: 打印设置
 */
class PrintSettings {
    /**
     * Both flags default to false: no entry print fee, no audit.
     */
    var payAfter = false //入场是否缴纳打印费
    var audit = false //是否经过审核才能开始称重
}
