/*
 * Groups refund batch data under one car model and car number.
 */
package com.solsarex.smart_platform.entity

class RefundDataEntity {
    var carModel:String?=null
    var carNumber:String?=null
    var batchDataList:List<RefundBatchData>?=null
}
