/*
 * Mutable serializable file record; operator and operatorId may be null.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

data class ContractFile(
    var fileId: String,
    var fileName: String,
    var operationTime: String,
    var url: String,
    var operator: String?, // optional
    var operatorId: String? // optional
) : Serializable {
    /**
     * The no-argument constructor gives all six fields empty-string defaults.
     */
    constructor() : this("", "", "", "", "", "")
}
