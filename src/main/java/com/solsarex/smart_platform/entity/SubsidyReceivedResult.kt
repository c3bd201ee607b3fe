package com.solsarex.smart_platform.entity

/**
 * Whether a vehicle already got a subsidy voucher today: status "1" yes, with that voucher's orderNo.
 */
class SubsidyReceivedResult {
    var status: String? = null
    var orderNo: String? = null
}
