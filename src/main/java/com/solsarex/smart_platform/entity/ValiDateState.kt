package com.solsarex.smart_platform.entity

/**
 * Result of the contract date check: state "1" means the property is bound to another merchant.
 */
class ValiDateState {
    var state: String? = null
}
