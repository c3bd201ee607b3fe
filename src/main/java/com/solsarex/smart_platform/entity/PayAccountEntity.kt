package com.solsarex.smart_platform.entity

/**
 * A payee (settlement) account. money is the share of an order paid into it, set on the cashier
 * screen; type 11 marks the cashier's made-up "多账户收款" entry.
 */
class PayAccountEntity {
    var id: String? = null
    var accountName: String? = null
    var type: Int = 0
    var money: Double = 0.0
    /** Whether the account is among the user's common payee accounts (AccountAdapter's switch). */
    var used: Boolean = false
}
