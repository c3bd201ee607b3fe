/*
 * Holds a fee item's pricing, billing cycle, dates and linked properties as strings; equals and
 * hashCode read only tollId.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

data class Toll(
    var contractUnitPrice: String?,
    var costType: String?,
    var costTypeDesc: String?,
    var disposable: String?,
    var endDate: String?,
    var lateFeeRatio: String?,
    var paymentCycle: String?,
    var paymentCycleDesc: String?,
    var startDate: String?,
    var tollId: String?,
    var tollName: String?,
    var totalCost: String?,
    var unit: String?,
    var unitId: String?,
    var feeSettingType: String?,
    var feeSettingTypeDesc: String?,
    var propertyIds: ArrayList<ProDetail>,
    var allPro: Boolean? = false
):Serializable{
    /**
     * Sets only tollId, which is enough to match a full Toll through equals.
     */
    constructor(tollId: String?): this(null,null,null,null,null,null,null,null,null,tollId,
        null,null,null,null,null,null, ArrayList(),false)
    override fun equals(other: Any?): Boolean {
        // A null other returns false; two Tolls whose tollIds are both null compare equal,
        // matching a hash of 0.
        other?.let {
            if (it is Toll){
                if (this.tollId.equals(it.tollId))return true
            }
        }?:return false
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return tollId?.hashCode() ?: 0
    }
}
