/*
 * Pairs an allowance unit with its unit price, both as text.
 */
package com.solsarex.smart_platform.entity

class AllowanceUnit {
    /**
     * 补贴单位
     */
    var allowanceUnit: String? = null

    /**
     * 补贴单价(补贴金额 = 当前补贴单价 * 当前补贴单位对应的数量)
     */
    var allowanceUprice: String? = null
}
