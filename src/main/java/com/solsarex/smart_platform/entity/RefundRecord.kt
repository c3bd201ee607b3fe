/*
 * Describes one refund entry. The class is open so it can be extended, and all its fields are
 * nullable strings.
 */
package com.solsarex.smart_platform.entity

open class RefundRecord {
    var refundId: String? = null
    var refundAmount: String? = null
    var businessDate: String? = null
    var carNumber: String? = null
    var stateName: String? = null
    var state: String? = null
    var payNames:String?=null

}
