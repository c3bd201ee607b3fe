/*
 * Serializable record of one vehicle's allowance claim: entry and exit times, weights and images,
 * order and QR code IDs, the person and phone who entered, and the goods list as
 * VehicleDetail.DynamicVos. The class only holds values and computes nothing; weights, counts and
 * amounts stay as nullable strings and must be parsed by callers.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class AllowanceDetailEntity: Serializable {
    /**
     * id
     */
    var id: String? = null

    /**
     * 入场称重开始
     */
    var receiveDateStart: String? = null

    /**
     * 领取日期
     */
    var day: String? = null

    /**
     * 入场时间
     */
    var enterTime: String? = null

    /**
     * 出场时间
     */
    var exitTime: String? = null

    /**
     * 领取状态
     */
    var state: String? = null

    /**
     * 订单编号
     */
    var orderNo: String? = null

    /**
     * 二维码id
     */
    var qrCodeId: String? = null

    /**
     * 车牌号
     */
    var carNumber: String? = null

    /**
     * 入场人员
     */
    var enterUser: String? = null

    /**
     * 手机号
     */
    var phone: String? = null

    /**
     * 车辆入场货物列表
     */
    var prepareDynamicVos: ArrayList<VehicleDetail.DynamicVos>? = null

    /**
     * 入场称重结束
     */
    var receiveDateEnd: String? = null

    /**
     * 入场重量
     */
    var enterWeight: String? = null

    /**
     * 出场重量
     */
    var exitWeight: String? = null

    /**
     * attachmentsImg
     */
    var attachmentsImg: ArrayList<String>? = null

    /**
     * 袋数
     */
    var count: String? = null

    var userAttachmentsImg: ArrayList<String>? = null

    /**
     * 出场图像
     */
    var exitImg: List<String>? = null

    /**
     * 车型
     */
    var carType: String? = null

    /**
     * 审核重量
     */
    var auditWeight: String? = null

    /**
     * 买家备注
     */
    var buyerEntranceRemark: String? = null

    /**
     * The allowance figures are all text; per AllowanceUnit, an amount is the unit price times the
     * quantity for its unit, and nothing here checks that they agree.
     */
    var allowanceWeight: String? = null

    var allowanceAmount: String? = null

    var allowancePercentage: String? = null

    var allowanceUnit: String? = null

    var allowanceUprice: String? = null

    /**
     * Starts false when the value is not set.
     */
    var noSubsidy = false

}
