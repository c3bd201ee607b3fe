/*
 * Holds one work order as mutable fields, with nested product, courier, toll and dynamic-record
 * types that FeeResult also reuses for its charge lists. Amounts, counts, states and times are all
 * kept as strings, so any arithmetic or comparison needs parsing first. The nested types implement
 * Serializable while the outer class does not.
 */
package com.solsarex.smart_platform.entity.cold_storage

import java.io.Serializable
import java.util.ArrayList

/**
 * 作业单实体类
 *
 */
class OrderEntity{
    var code: String? = null
    var warehouseName: String? = null
    var siteName: String? = null
    var houseName: String? = null
    var appointmentTime: String? = null
    var orderNo: String? = null
    var shopName: String? = null
    var mobile: String? = null
    var contacts: String? = null
    var payState: String? = null
    var storageState: String? = null
    var assignState: String? = null
    var docState: String? = null
    var id: String? = null
    var remark: String? = null
    var note: String? = null
    /**
     * These lists stay null until assigned, so callers must handle null separately from an empty
     * list.
     */
    var products: List<Product>? = null
    var couriersDetail: List<Courier>? = null
    var serviceProject: List<Toll>? = null
    var productName: String? = null
    var totalPackages: String? = null
    var totalAmount: String? = null
    var totalCouriersPackages: String? = null

    /**
     * Holds the same Toll type as serviceProject, and FeeResult.chargeDetail holds Toll items too.
     */
    var chargeDetail: List<Toll>? = null

    var couriers: String? = null

    var siteId: String? = null
    var houseId: String? = null
    var areaName: String? = null
    var areaId: String? = null
    var propertyId: String? = null
    var createTime: String? = null
    /**
     * Typed as a mutable ArrayList rather than List, so items can be added through this reference.
     */
    var dynamics: ArrayList<DynamicVos>? = null
    var packages: String? = null
    var type: String? = null

    var tollIds: List<String>? = null
    /**
     * Unlike the nullable fields, these two flags read false when never set.
     */
    var isAssignToMe: Boolean = false
    var editFlag: Boolean = false
    var fileUrl: ArrayList<String>? = null
    var noteFileUrl: ArrayList<String>? = null

    /**
     * Quantity, price and delay values are strings here as well, so any computed fee must parse
     * them first.
     */
    class Product:Serializable {
        var packageTypeId: String? = null
        var packageTypeName: String? = null
        var amount: String? = null
        var coldStorageRecordsProductId: String? = null
        var delayDays: String? = null
        var delayFeePrice: String? = null
        var detailProductId: String? = null
        var inHouseId: String? = null
        var inHouseName: String? = null
        var inSiteName: String? = null
        var inTime: String? = null
        var isDelay: String? = null
        var originStock: String? = null
        var packages: String? = null
        var productId: String? = null
        var productName: String? = null
        var spec: String? = null
        var stock: String? = null
        var uniPrice: String? = null
    }

    class Courier:Serializable{

        var couriersId: String? = null

        var couriersName: String? = null

        var couriersPackages: String? = null

        var detailCouriersId: String? = null
    }

    class Toll:Serializable{

        var tollId: String? = null

        var tollName: String? = null

        var tollAmount: String? = null

        var chargeType:String? = null

        var pieceFeeSwitch:String? = null

        /**
         * Defaults to true, so every newly built Toll starts selected until a caller clears it.
         */
        var select: Boolean = true
    }

    class DynamicVos:Serializable{
        var time: String? = null
        var operatorMsg: String? = null
        var content: String? = null
        var note: String? = null

        var dynamicFileUrl:ArrayList<String>? = null
    }
}
