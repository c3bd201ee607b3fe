/*
 * Holds a named allowance percentage that the fee rule calculation returns.
 */
package com.solsarex.smart_platform.entity

/**
 *    @Description: 收费计算，规则计算后，返回数据
 */
class RateEntity {
    var percentageName: String? = null
    var allowancePercentage: String? = null
}
