/*
 * Mutable serializable discount record; only tollName and unit may be null.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

data class ContractDiscount(
    var amount: String,
    var divide: String,
    var endDate: String,
    var startDate: String,
    var tollId: String,
    var type: String,
    var desc: String,
    var tollName: String?, // optional
    var unit: String?      // optional
) : Serializable {
    /**
     * The no-argument constructor sets all nine fields, nullable ones included, to empty strings.
     */
    constructor() : this("", "", "", "", "", "", "", "", "")
}
