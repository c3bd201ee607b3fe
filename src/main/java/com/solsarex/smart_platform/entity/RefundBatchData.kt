package com.solsarex.smart_platform.entity

/**
 * One batch of a refund with its charges. inputRefundAmount is what the user types; amounts are
 * strings as the server sends them.
 */
class RefundBatchData {
    var batchNum: String? = null
    var propertyName: String? = null
    var shopName: String? = null
    var subtotalRefundAmount: String? = null
    var chargeProVoList: List<ChargePro>? = null

    class ChargePro {
        var proId: String? = null
        var proName: String? = null
        /** The most that can be refunded. */
        var available: String? = null
        var inputRefundAmount: String? = null
        /** What was refunded (detail view). */
        var refundAmount: String? = null
    }
}
