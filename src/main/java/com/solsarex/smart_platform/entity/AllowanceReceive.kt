package com.solsarex.smart_platform.entity

/**
 * A subsidy payout (领款单). state "1" received, else revoked; receiveType "1", "2" or "3" (both)
 * marks its kind of vouchers. amount is what was due, afterAmount what was paid.
 */
open class AllowanceReceive {
    var receiveNo: String? = null
    var state: String? = null
    var receiveType: String? = null
    var amount: String? = null
    var afterAmount: String? = null
    var createTime: String? = null
}
