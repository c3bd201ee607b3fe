package com.solsarex.smart_platform.entity

/**
 * A monthly bill of a meter (demo rows): usage value, settlement time and amount.
 */
class ElectricityBill {
    var month: String? = null
    var value: String? = null
    var time: String? = null
    var amount: String? = null
}
