package com.solsarex.smart_platform.entity

/**
 * A refund made: its accounts, date, reason and batches. payType "2" is a refund by the original
 * route.
 */
class RefundDetail {
    var carNumber: String? = null
    var carModel: String? = null
    var totalRefundAmount: String? = null
    var payNames: String? = null
    var payType: String? = null
    var businessDate: String? = null
    var reason: String? = null
    var batchDataList: List<RefundBatchData>? = null
}
