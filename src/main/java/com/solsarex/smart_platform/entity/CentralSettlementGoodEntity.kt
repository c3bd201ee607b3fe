package com.solsarex.smart_platform.entity

/**
 * A good of a central settlement sale (demo rows): weight in kg, unit price, guide price, amount.
 */
class CentralSettlementGoodEntity {
    var good_name: String? = null
    var type_name: String? = null
    var weight: String? = null
    var price: String? = null
    var suggest_price: String? = null
    var amount: String? = null
}
