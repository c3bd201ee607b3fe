/*
 * A serializable order record that bundles order identity and state, actual region and property,
 * stall location, contact details, product lines, timing, payment and service remarks with a fee
 * list. Nested Product describes one goods line and maps its unit code to a display name, while
 * DynamicVos holds one timestamped status entry. Almost every field is a nullable string that
 * stays null until it is set.
 */
package com.solsarex.smart_platform.entity.load

import com.solsarex.smart_platform.entity.FeeItem

import java.io.Serializable

class LoadEntity : Serializable {
    class Product : Serializable {
        var productId: String? = null
        var classifyId: String? = null
        var name: String? = null
        var unit: String? = null
        var handleNumber: String? = null
        var handlePrice: String? = null

        /**
         * Maps unit code 1, 2 or 3 to 件, 吨 or 公斤, meaning piece, tonne or kilogram. Any other
         * code, including null, yields null, so callers must handle a missing name.
         */
        val unitName: String?
            get() {
                var unitName: String? = null
                if (unit == "1") {
                    unitName = "件"
                } else if (unit == "2") {
                    unitName = "吨"
                } else if (unit == "3") {
                    unitName = "公斤"
                }
                return unitName
            }
    }

    class DynamicVos : Serializable {
        var createTime: String? = null
        var content: String? = null
        var remark: String? = null
    }

    var isQuickGeneration: String? = null

    var orderId: String? = null
    /**
     * Status history as DynamicVos entries, where both the list and its individual elements may be
     * null.
     */
    var orderStatus: List<DynamicVos?>? = null

    var orderState: String? = null

    var actualRegionId: String? = null
    var actualRegionName: String? = null
    var actualPropertyId: String? = null
    var actualPropertyName: String? = null

    var orderCode: String? = null

    var areaId: String? = null
    var stallArea: String? = null
    var stallId: String? = null

    var date: String? = null
    var goods: List<Product>? = null
    var productData: List<Product>? = null
    var contactName: String? = null
    var phoneNumber: String? = null
    var remarks: String? = null
    var productName: String? = null
    var licensePlate: String? = null
    var getOrderTime: String? = null

    var price: String? = null
    var payNo: String? = null

    var appointmentTimeStr: String? = null
    var estimatedTimeOfEnd: String? = null
    var placeOrderTime: String? = null
    var transferType: String? = null

    var imagess: List<String>? = null

    var serviceRemark: String? = null
    var serviceRemarkImgs: List<String>? = null

    var userGenrev: String? = null

    /**
     * Unlike the other fields, this starts as an empty list rather than null, so items can be
     * added without a null check.
     */
    var feeList: ArrayList<FeeItem> = ArrayList()
}
