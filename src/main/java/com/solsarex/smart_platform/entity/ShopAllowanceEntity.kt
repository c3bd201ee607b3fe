/*
 * Holds a shop's contact details with its allowance list; two entries count as one shop when they
 * share a non-null phone.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class ShopAllowanceEntity: Serializable {
    var businessSite: String? = null
    var market: String? = null
    var name: String? = null
    var origin: String? = null
    var phone: String? = null
    var allowanceList: ArrayList<AllowanceEntity> = ArrayList()
    override fun equals(other: Any?): Boolean {
        return when(other) {
            is ShopAllowanceEntity -> {
                if (phone!=null && phone.equals(other.phone)) true
                else super.equals(other)
            }
            else -> super.equals(other)
        }

    }

    /**
     * A null phone falls back to the identity hash, matching the identity fallback in equals.
     */
    override fun hashCode(): Int {
        return phone?.hashCode() ?: super.hashCode()
    }
}
