package com.solsarex.smart_platform.entity

/**
 * One change of an order's fees: who changed it, why, and the amounts per toll type before
 * (editAmount) and after (amount).
 */
class FeeModifyRecord {
    var propertyName: String? = null
    var merchant: String? = null
    var note: String? = null
    var editUserName: String? = null
    var editTime: String? = null
    var budgetEditVoList: List<ProductItem>? = null

    class ProductItem {
        var tollTypeName: String? = null
        var editAmount: String? = null
        var amount: String? = null
    }
}
