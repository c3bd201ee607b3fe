/*
 * Holds the full data for one vehicle record. It adds weighing, fee, payment, driver, companion
 * and activity-log details to the list-level fields inherited from VehicleItem. Every property is
 * mutable and, apart from chargeByCar, nullable with a null default; weights, amounts and times
 * are kept as strings.
 */
package com.solsarex.smart_platform.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Inherits every VehicleItem property, so code handling VehicleItem values can also take a
 * VehicleDetail.
 */
class VehicleDetail : VehicleItem() {
    var wisExplain: String? = null
    var enterUserId: String? = null
    var enterUser: String? = null
    var budgetIds: ArrayList<String>? = null
    var batchVos: ArrayList<Batch>? = null
    var calculateCostVo: FeeCalculateResult?=null
    var driverInfo: DriverInfo? = null
    var deposit: String? = null

    var loadingRate : String? = null
    var certificateFileVos: List<UploadImageBean>? = null //凭证图片
    var otherIds: List<String>? = null  //其他费用id
    var otherTolls: List<FeeItem>? = null  //收费明细
    var payInfo: List<PayInfo>? = null  //结款明细
    /**
     * Gson reads and writes this property under the JSON key lastPays, not lastPay.
     */
    @SerializedName("lastPays")
    var lastPay: LastPay? = null  //最近结款明细
    var prepareDynamicVos: List<DynamicVos>? = null  //动态
    var auditRemark: String? = null //审核原因
    var refund: String? = null //退款金额
    var payType: String? = null
    var reviewUser: String? = null //复检人
    var tareWeightUser:String? = null
    var tareWeightTime:String? = null
    var grossWeightUser:String? = null
    var grossWeightTime:String? = null
    var exitWeight: String? = null //出场重量
    var entryQrCode: String? = null
    var arriveState: String? = null //是否到厂
    /**
     * The only non-nullable property declared here; a new instance starts at false.
     */
    var chargeByCar = false  //按车、按重
    var netWeight: String? = null //净重
    var exNickName: String? = null
    var entourage: Entourage? = null
    var form :Form? =null
    /**
     * Wraps per-batch fee entries of type FeeCalculateResult.BatchFee, nested in the same type as
     * calculateCostVo.
     */
    class Form:Serializable{
        var batchCostVos: ArrayList<FeeCalculateResult.BatchFee>? = null
    }
    class Entourage : Serializable {
        var itineraryCode: String? = null //行程码
        var healthCode: String? = null
        var nucleicAcidProofOne: String? = null
    }

    class DynamicVos : Serializable {
        var createTime: String? = null //时间
        var msg: String? = null //操作内容
        var operatorMsg: String? = null //操作人
    }

    /**
     * Used both for the payInfo list and inside LastPay.lastPayAccount.
     */
    class PayInfo : Serializable {
        var id: String? = null
        var accountName: String? = null  //账户
        var actual: String? = null   //金额
        var batchNum :String? = null
    }

    /**
     * batchNums and lastPayAccount are separate lists; nothing here ties their entries or lengths
     * together.
     */
    class LastPay : Serializable{
        var batchNums: ArrayList<String>? = null
        var lastPayAccount: ArrayList<PayInfo>?= null
    }

    class DriverInfo : Serializable {
        var driver: String? = null // 司机
        var driverTel: String? = null // 司机电话
        var nucleicAcidProofOne: String? = null // 司机核酸证明
        var healthCode: String? = null // 司机健康码
        var itineraryCode: String? = null // 司机行程码
    }
}
