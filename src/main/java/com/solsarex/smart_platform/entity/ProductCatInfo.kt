/*
 * Holds the product category details sent when a release record is added. Every field is a
 * nullable string that defaults to null until it is set. The class is Serializable, so it can
 * travel as one object.
 */
package com.solsarex.smart_platform.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 *    @Description: 添加放行记录时 提交的商品分类信息
 */
class ProductCatInfo : Serializable {
    var proType: String? = null
    var productId: String? = null
    var productName: String? = null

    var unitId: String? = null
    var packTypeId: String? = null
    var unit: String? = null

    var packages: String? = null
    var packTypeName: String? = null

    var container: String? = null
    var feeAmount: String? = null

    var tel: String? = null
    var tName: String? = null

    var batchNum: String? = null
    var disinfectingCertificate: String? = null

    var quarantineCertificate: String? = null
    var nucleicAcidProofThing: String? = null

    var origin: String? = null
    var traceCode: String? = null

    var customsDeclaration: String? = null
    var loadingRate: String? = null

    /**
     * Gson reads and writes this field under the JSON key "value", not under unitValue.
     */
    @SerializedName("value")
    var unitValue: String? = null
}
