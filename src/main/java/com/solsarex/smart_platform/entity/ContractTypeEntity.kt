package com.solsarex.smart_platform.entity

/**
 * A contract template: name shown, value stored as the contract's template.
 */
class ContractTypeEntity {
    var name: String? = null
    var value: String? = null
}
