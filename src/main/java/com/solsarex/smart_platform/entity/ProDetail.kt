/*
 * Describes one rentable unit with its region and lease details. It is Serializable, and its
 * identity rests on id alone, so equality and hashing ignore every other field.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

data class ProDetail(

    var adSize: String,
    var code: String,
    var constructionArea: String,
    var proId: String,
    var regionId: String,
    var regionName: String,
    var rentArea: String?,
    var leaseStatus: String?,//租赁状态 0空置 1在租 2到期
    var id: String?,
    var isCheck: Boolean = false
) :
    Serializable {
    /**
     * Two instances are equal when they share the same non-null id. Otherwise only the same
     * reference matches, so isCheck never affects equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ProDetail) {
            val room = other
            if (id != null && id == room.id) {
                return true
            }
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Hashes id when present and the identity hash otherwise, which stays consistent with
        // equals.
        return id?.hashCode() ?: super.hashCode()
    }
}
