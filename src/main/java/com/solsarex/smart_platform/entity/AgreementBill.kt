package com.solsarex.smart_platform.entity

/**
 * A bill of a contract (demo rows of the bill tab). state "1" to submit, "2"/"3" to pay, "4" paid;
 * select is the local batch-edit flag.
 */
class AgreementBill {
    var date: String? = null
    var dateline: String? = null
    var amount: String? = null
    var state: String? = null
    var select: Boolean = false
}
