/*
 * Open base class of VehicleDetail carrying the list-level fields of one vehicle record: plate,
 * model, entry and exit times, region, property, weights, and payment and refund state. Every
 * value is a string except the four Boolean fields.
 */
package com.solsarex.smart_platform.entity

 open class VehicleItem  {
     var reserveTime: String? = null
     var id: String? = null //id
     var orderNo: String? = null //预约单号
     var carNumber: String? = null //车牌号
     var state: String? = null //状态
     var carModel: String? = null //车型
     var carModelId: String? = null //车型id
     var enterTime: String? = null //进场时间
     var entryState: String? = null //进场状态
     var wisState: String? = null //账表管理显示的状态
     var exitTime: String? = null //出场时间
     var actual: String? = null //重量
     var actualRegionId: String? = null //实际交易区域id
     var actualRegionName: String? = null //实际交易区域
     var actualPropertyId: String? = null //实际经营物业id
     var actualPropertyName: String? = null //实际经营物业
     var weight: String? = null //总重量
     var payState: String? = null //结款状态
     /**
      * hasRefund and allowRefund default to false, while isTemporary and isTogether below stay
      * null until set, so those two have three states.
      */
     var hasRefund: Boolean = false
     var allowRefund: Boolean = false  //是否能退款
     var payTime: String? = null //结款时间
     var goodsType: String? = null  //品种
     var isTemporary: Boolean? = null //是否临时车辆
     var container: String?=null
     var isTogether: Boolean?=null
     var sellerId: String? = null
     var shopName: String? = null
     var productName: String? = null
}
