/*
 * Pairs per-date count rows with a Sum holding each car kind's total and an overall total.
 */
package com.solsarex.smart_platform.entity

class VehicleDataStatistics {
    var content: List<VehicleCountItem>? = null
    var sum: Sum? = null

    class Sum {
        var deliveryCarSum: String? = null
        var privateCarSum: String? = null
        var purchasesCarSum: String? = null
        var totalSum: String? = null
    }
}
