/*
 * Serializable fee line whose equality and hash follow budgetId when it is set.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class FeeItem  : Serializable {

    var amount: String? = null

    var tollTypeName: String? = null

    var budgetId: String? = null


    var costsId: String? = null

    var tollTypeId: String? = null

    override fun equals(other: Any?): Boolean {
        // A null budgetId never matches here, so such items fall back to identity, consistent with
        // hashCode below.
        if (other is FeeItem && budgetId != null && budgetId.equals(other.budgetId)) {
            return true
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return budgetId?.hashCode() ?: super.hashCode()
    }

}
