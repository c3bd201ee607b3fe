/*
 * Holds one batch of goods as a mutable, Serializable record: its location, merchant, supplier,
 * fee lists and linked product items. Every field except the two flags starts null, so each reader
 * must null-check what it uses.
 */
package com.solsarex.smart_platform.entity

import java.io.Serializable

class Batch : Serializable {
    /**
     * Starts true, so a new batch counts as selected until it is cleared.
     */
    var select = true
    var batchNum:String? = null
    var propertyName: String? = null
    var regionName: String? = null  //  地址
    var merchant: String? = null    //  商户
    var origin: String? = null  //  产地
    var container: String? = null   // 器皿类型
    var supplier: String? = null    //供应商
    var amount: String? = null  //  数额人民币
    var entryTollDtos: ArrayList<FeeItem>? = null //  进场费
    var otherTolls: ArrayList<FeeItem>? = null //  其他费用
    var foldFlag: Boolean = false   //  单品flag

    var regionId: String? = null    //  地址id
    var tel: String? = null //  商户电话
    var propertyId:String? = null
    var sellerId:String? = null
    var payState:String? = null

    var feeContent: String? = null

    var productDetailVos: MutableList<ProductCatInfo>? = null   //关联品目
    var resultOtherEntity: ResultOtherEntity? = null
}
