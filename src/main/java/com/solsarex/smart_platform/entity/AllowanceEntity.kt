package com.solsarex.smart_platform.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * A subsidy voucher (补贴凭证) and its buyer. type "1" is a voucher, any other a coupon; state 1-5 is
 * 待装车/待审核/待领取/已完成/已失效. Two vouchers with the same non-null orderNo are equal, so a
 * voucher scanned twice is found in the list.
 */
class AllowanceEntity : Serializable, MultiItemEntity {
    var id: String? = null
    var orderNo: String? = null
    var type: String? = null
    var state: Int = 0
    var allowanceAmount: String? = null
    var allowanceWeight: String? = null
    var carNumber: String? = null
    var enterTime: String? = null
    var exitTime: String? = null
    var noSubsidy: Boolean? = null
    var verifyCodeState: Boolean? = null
    var name: String? = null
    var phone: String? = null
    var origin: String? = null
    var market: String? = null
    var businessSite: String? = null

    /** Layout 1 for a voucher, 2 for a coupon. */
    override val itemType: Int
        get() = if (type == "1") 1 else 2

    override fun equals(other: Any?): Boolean {
        if (other is AllowanceEntity && orderNo != null) return orderNo == other.orderNo
        return super.equals(other)
    }

    override fun hashCode(): Int = orderNo?.hashCode() ?: super.hashCode()
}
