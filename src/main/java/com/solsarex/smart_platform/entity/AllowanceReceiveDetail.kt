/*
 * Extends AllowanceReceive with goods, allowance details, account, remark and operator names.
 */
package com.solsarex.smart_platform.entity

class AllowanceReceiveDetail: AllowanceReceive() {

    var prepareDynamicVos: List<VehicleDetail.DynamicVos>? = null

    var details: List<AllowanceEntity>? = null

    var accountName: String? = null

    var remark: String? = null

    var operateName: String? = null
}
